/*
 * Printer implementation that renders a PrintTicket on the device's built-in dot-matrix printer
 * and passes the outcome to the given listener. print builds the whole job in order before
 * starting it: the logo centred, the content text left-aligned in a 12x24 serif font, an optional
 * signature image, then the footer. The start callback maps status 0 to complete and any other
 * status to an error that carries the number.
 */
package es.eltezo.plugins.oficomandaabanca;

import android.app.Activity;

import com.braroto.tpvmobile.print.IPrintListener;
import com.braroto.tpvmobile.print.PrintError;
import com.braroto.tpvmobile.print.PrintResult;
import com.braroto.tpvmobile.print.PrintTicket;
import com.braroto.tpvmobile.print.Printer;
import com.ralbevio.sdk.cm5.deviceLibrary.Printer.Align;
import com.ralbevio.sdk.cm5.deviceLibrary.Printer.DotMatrixFontEnum;
import com.ralbevio.sdk.cm5.deviceLibrary.Printer.FontEntity;

public class Cm5Printer extends Printer {

    @Override
    public void print(String contentTitle, PrintTicket printTicket, IPrintListener iPrintListener, Activity activity) {
        // A new library printer is built for every call from the activity's base context, then
        // initialised before anything is appended.
        com.ralbevio.sdk.cm5.deviceLibrary.Printer.Printer dotMatrixPrinter = new com.ralbevio.sdk.cm5.deviceLibrary.Printer.Printer(activity.getBaseContext());
        dotMatrixPrinter.initPrinter();

        dotMatrixPrinter.appendImage(printTicket.getLogoBitmap(), Align.CENTER);
        dotMatrixPrinter.appendStr("\n" + printTicket.getContentText(), new FontEntity(DotMatrixFontEnum.Serif_12X24), Align.LEFT);

        // A signature image is added between content and footer only for tickets that carry one.
        if (printTicket.getSignatureBitmap() != null) {
            dotMatrixPrinter.appendImage(printTicket.getSignatureBitmap(), Align.CENTER);
        }
        dotMatrixPrinter.appendStr("\n" + printTicket.getFooter(), new FontEntity(DotMatrixFontEnum.Serif_12X24), Align.LEFT);

        // Printing starts only after all parts are appended. Status 0 reports complete, and status
        // 3, for example, reports the error "Error de impresion: 3".
        dotMatrixPrinter.startPrint(true, status -> {
            if (status == 0){
                iPrintListener.complete(new PrintResult());
                return;
            }
            iPrintListener.error(new PrintError("Error de impresion: " + status));
        });

    }
}
