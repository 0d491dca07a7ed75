package com.braroto.tpvmobile.screen;

import android.app.AlertDialog;
import android.content.Context;

import com.braroto.TpvMobileBraroto.R;
import com.braroto.tpvmobile.models.Callback;

/**
 * Informa de un error al imprimir y permite reintentar.
 */
public class ErrorPrintingDialog extends AlertDialog {

    public ErrorPrintingDialog(Context context, Callback retry, String message) {
        super(context);
        setTitle(R.string.error_printing);
        setMessage(message);
        setCancelable(false);
        setButton(BUTTON_POSITIVE, context.getString(R.string.retry), (dialog, which) -> retry.execute());
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (dialog, which) -> dismiss());
    }
}
