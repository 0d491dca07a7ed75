/*
 * Base for each card operation. A subclass supplies its event type and an execute that sends a DLL
 * call through the connection and passes the response to finish. finish chooses between error and
 * success and wraps the response into a TransactionResult, running the subclass format hook. When
 * the response asks for a signature and the event is not a duplicate, finish shows a signature
 * dialog before completing. Listener calls and the dialog are posted to the UI thread of the
 * activity held here.
 */
package com.braroto.tpvmobile.connection.operation;

import android.app.Activity;
import android.content.Context;

import com.braroto.tpvmobile.CommandResponse;
import com.braroto.tpvmobile.connection.CardConnection;
import com.braroto.tpvmobile.connection.IConnectionTransactionListener;
import com.braroto.tpvmobile.connection.SignatureType;
import com.braroto.tpvmobile.connection.TransactionResult;
import com.braroto.tpvmobile.devices.IDeviceListener;
import com.braroto.tpvmobile.screen.SignatureDialog;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class ConnectionOperation {

    private static final int TPVPC_CAJETIN_CLIENTE = 1;
    private static final int TPVPC_CAJETIN_COMERCIO = 3;


    /**
     * Not final, because moveActivity can replace it. The posted code reads it again when it runs,
     * so a replacement activity receives later dialogs and listener posts.
     */
    private Activity activity;

    protected ConnectionOperation(Activity activity) {

        this.activity = activity;

    }

    public Activity getActivity() {

        return this.activity;
    }

    public void moveActivity(Activity activity) {

        this.activity = activity;
    }

    protected Context getContext() {

        return this.activity.getBaseContext();
    }

    public abstract IDeviceListener.EventType eventType();

    public abstract void execute(final CardConnection connection, IConnectionTransactionListener listener) throws IOException;

    protected void finish(CommandResponse response, IConnectionTransactionListener listener) {

        // A false result always means error. With a true result, only error codes 0 and 1 count as
        // success, so code 2 goes to the error listener.
        if (!response.getResult() || (response.getError() != 0 && response.getError() != 1)) { // CASO DE ERROR
            this.error(response, listener); // LANZAMOS EL LISTENER DE ERROR
        }
        else {
            final TransactionResult result = this.wrap(response);
            // Duplicates complete directly even when the response requests a signature.
            if (!Boolean.TRUE.equals(result.getRequireSignature()) || IDeviceListener.EventType.DUPLICATE == this.eventType()) {
                this.complete(result, listener);
                return;
            }
            this.getActivity().runOnUiThread(
                    () -> {
                        // The flag is true only for a client signature request; any other
                        // signature type opens the dialog with false.
                        final SignatureDialog dialog = new SignatureDialog(this.getActivity(), result.getSignatureType() == SignatureType.REQUEST_SIGNATURE_CLIENT);

                        dialog.setOnClickListener(
                                 v -> {
                                     // The bitmap is stored before complete runs, so the listener
                                     // receives the result with the signature attached.
                                     result.setSignature(dialog.getBitmap());
                                     dialog.dismiss();
                                     complete(result, listener);
                                 }
                        );
                        dialog.show();
                    });
        }
    }

    protected void error(CommandResponse response, IConnectionTransactionListener listener) {

        this.error(this.wrap(response), listener);
    }

    protected void complete(CommandResponse response, IConnectionTransactionListener listener) {

        this.complete(this.wrap(response), listener);
    }

    protected void error(TransactionResult result, IConnectionTransactionListener listener) {

        this.getActivity().runOnUiThread(() -> {

            listener.error(result);
        });
    }

    protected void complete(TransactionResult result, IConnectionTransactionListener listener) {

        this.getActivity().runOnUiThread(() -> {

            listener.complete(result);
        });
    }


    protected TransactionResult wrap(CommandResponse response) {

        final TransactionResult transactionResult = response.getTransactionResult();

        // A signature is required only when the signature type is 1 or 3; any other value,
        // including 0, leaves it false.
        transactionResult.setRequireSignature(response.getInVentaTipoFirma() == TPVPC_CAJETIN_CLIENTE || response.getInVentaTipoFirma() == TPVPC_CAJETIN_COMERCIO);
        transactionResult.setError(response.getError());

        // format runs last, so subclass overrides see and can change every field set above.
        return format(transactionResult);
    }

    protected TransactionResult format(TransactionResult result) {

       return result;
    }


    /**
     * Multiplies by 100 and truncates with intValue, so 12.345 gives "1234". Values outside the
     * int range keep only their low 32 bits, and a null amount throws NullPointerException.
     */
    protected static String currency(BigDecimal amount) {

        return String.valueOf(amount.multiply(new BigDecimal(100)).intValue());
    }

    protected static String format(int value) {

        return String.valueOf(value);
    }

    protected static String format(Date value) {

        String retornar = "";

        if (value != null) {
            // Two digits each for day, month and year; a null date gives an empty string.
            SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyy", Locale.getDefault());

            retornar = dateFormat.format(value);
        }

        return retornar;
    }
}
