package com.braroto.tpvmobile.print;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.print.PrintHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Impresora por defecto cuando no hay ninguna seleccionada: el ticket se dibuja en un bitmap
 * y se envia a la cola de impresion de Android.
 */
public class AndroidQuequePrinter extends Printer {

    private static final int WIDTH = 384;
    private static final int LINE_HEIGHT = 24;

    @Override
    public void print(String contentTitle, PrintTicket printTicket, IPrintListener iPrintListener, Activity activity) {
        try {
            Bitmap ticket = draw(printTicket);
            PrintHelper printHelper = new PrintHelper(activity);
            printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
            printHelper.printBitmap(contentTitle, ticket, () -> iPrintListener.complete(new PrintResult()));
        } catch (RuntimeException e) {
            iPrintListener.error(new PrintError(e.getMessage()));
        }
    }

    private static Bitmap draw(PrintTicket printTicket) {
        List<Object> parts = new ArrayList<>();
        int height = 0;
        Bitmap[] images = {printTicket.getLogoBitmap(), printTicket.getSignatureBitmap()};
        String[] texts = {printTicket.getContentText(), printTicket.getFooter()};
        for (int i = 0; i < texts.length; i++) {
            if (images[i] != null) {
                parts.add(images[i]);
                height += images[i].getHeight();
            }
            if (texts[i] != null) {
                for (String line : texts[i].split("\n", -1)) {
                    parts.add(line);
                    height += LINE_HEIGHT;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, Math.max(height, LINE_HEIGHT), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(LINE_HEIGHT - 4);
        int y = 0;
        for (Object part : parts) {
            if (part instanceof Bitmap) {
                Bitmap image = (Bitmap) part;
                canvas.drawBitmap(image, Math.max(0, (WIDTH - image.getWidth()) / 2f), y, null);
                y += image.getHeight();
            } else {
                y += LINE_HEIGHT;
                canvas.drawText((String) part, 0, y - 4, paint);
            }
        }
        return bitmap;
    }
}
