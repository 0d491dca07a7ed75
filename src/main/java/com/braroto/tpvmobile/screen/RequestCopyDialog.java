package com.braroto.tpvmobile.screen;

import android.app.AlertDialog;
import android.content.Context;

import com.braroto.TpvMobileBraroto.R;
import com.braroto.tpvmobile.models.Callback;

/**
 * Pregunta si se imprime la copia del ticket.
 */
public class RequestCopyDialog extends AlertDialog {

    public RequestCopyDialog(Context context, Callback printCopy) {
        super(context);
        setMessage(context.getString(R.string.request_copy));
        setCancelable(false);
        setButton(BUTTON_POSITIVE, context.getString(R.string.print_copy), (dialog, which) -> printCopy.execute());
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (dialog, which) -> dismiss());
    }
}
