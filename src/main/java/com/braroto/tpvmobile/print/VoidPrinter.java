package com.braroto.tpvmobile.print;

import android.app.Activity;

/**
 * Impresora que no imprime nada: completa directamente.
 */
public class VoidPrinter extends Printer {

    @Override
    public void print(String contentTitle, PrintTicket printTicket, IPrintListener iPrintListener, Activity activity) {
        iPrintListener.complete(new PrintResult());
    }
}
