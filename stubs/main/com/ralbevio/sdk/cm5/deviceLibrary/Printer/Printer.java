// Stand-in for the CM5 terminal's printer SDK (com.ralbevio.sdk.cm5.deviceLibrary), not available here.
// Instead of a print head it has a "paper": the file cm5_paper.txt in the app's files dir, where each
// printed job appends its text lines (bold ones marked "**") and a mark per image, then a cut line.
package com.ralbevio.sdk.cm5.deviceLibrary.Printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class Printer {

    public static final String PAPER = "cm5_paper.txt";
    public static final String CUT = "--------------------------------- CORTE";

    public interface PrintListener {
        void onPrintResult(int status);
    }

    private final Context context;
    private final StringBuilder job = new StringBuilder();

    public Printer(Context context) {
        this.context = context;
    }

    public static File paper(Context context) {
        return new File(context.getFilesDir(), PAPER);
    }

    public void initPrinter() {
        job.setLength(0);
    }

    public void setTypeface(Typeface typeface) {
    }

    public void appendStr(String text, int textSize, Align align, boolean bold) {
        for (String line : text.split("\n", -1)) {
            job.append(bold ? "**" + line + "**" : line).append('\n');
        }
    }

    public void appendStr(String text, int textSize, Align align, LineOptionEntity options) {
        appendStr(text, textSize, align, options != null && options.isBold());
    }

    public void appendStr(String text, FontEntity font, Align align) {
        appendStr(text, font.getFont().getHeight(), align, false);
    }

    public void appendImage(Bitmap bitmap, Align align) {
        if (bitmap != null) {
            job.append("[IMAGEN ").append(bitmap.getWidth()).append('x').append(bitmap.getHeight())
                    .append(' ').append(align).append("]\n");
        }
    }

    public void startPrint(boolean cut, PrintListener listener) {
        int status = 0;
        try (FileOutputStream out = new FileOutputStream(paper(context), true)) {
            out.write(job.append(cut ? CUT + "\n" : "").toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            status = -1;
        }
        job.setLength(0);
        if (listener != null) {
            listener.onPrintResult(status);
        }
    }
}
