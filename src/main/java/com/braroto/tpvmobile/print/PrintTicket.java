package com.braroto.tpvmobile.print;

import android.graphics.Bitmap;

public class PrintTicket {

    private String contentText;
    private String footer;
    private Bitmap logoBitmap;
    private Bitmap signatureBitmap;
    private Bitmap logoContactless;
    private boolean requireSignature;
    private boolean requireLogoContactless;

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public Bitmap getLogoBitmap() {
        return logoBitmap;
    }

    public void setLogoBitmap(Bitmap logoBitmap) {
        this.logoBitmap = logoBitmap;
    }

    public Bitmap getSignatureBitmap() {
        return signatureBitmap;
    }

    public void setSignatureBitmap(Bitmap signatureBitmap) {
        this.signatureBitmap = signatureBitmap;
    }

    public Bitmap getLogoContactless() {
        return logoContactless;
    }

    public void setLogoContactless(Bitmap logoContactless) {
        this.logoContactless = logoContactless;
    }

    public boolean isRequireSignature() {
        return requireSignature;
    }

    public void setRequireSignature(boolean requireSignature) {
        this.requireSignature = requireSignature;
    }

    public boolean isRequireLogoContactless() {
        return requireLogoContactless;
    }

    public void setRequireLogoContactless(boolean requireLogoContactless) {
        this.requireLogoContactless = requireLogoContactless;
    }
}
