package com.braroto.tpvmobile.print;

import android.app.Activity;

public abstract class Printer {

    public abstract void print(String contentTitle, PrintTicket printTicket, IPrintListener iPrintListener, Activity activity);
}
