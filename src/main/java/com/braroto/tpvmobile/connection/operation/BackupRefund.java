/*
 * Issues a refund through the backup path, with a flag fixed at construction choosing between a
 * secure refund call and a plain one. The amount goes to the DLL as integer hundredths produced by
 * currency. After the base class wraps the response, format puts the original decimal amount and
 * the backup transaction-center label on the result.
 */
package com.braroto.tpvmobile.connection.operation;

import android.app.Activity;

import com.braroto.tpvmobile.CommandResponse;
import com.braroto.tpvmobile.connection.CardConnection;
import com.braroto.tpvmobile.connection.IConnectionTransactionListener;
import com.braroto.tpvmobile.connection.TransactionResult;
import com.braroto.tpvmobile.devices.IDeviceListener;
import com.braroto.tpvmobile.dll.AccesoDLL;
import com.braroto.tpvmobile.dll.IAccesoDLL;

import java.io.IOException;
import java.math.BigDecimal;

public class BackupRefund extends ConnectionOperation {
    private static final String TRANSACTION_CENTER = "centro_respaldo";

    private final IAccesoDLL accesoDLL;
    private final BigDecimal amount;
    private final String reference;
    /**
     * The only constructor sets this to an empty string, so both refund calls receive an empty
     * authorization.
     */
    private final String authorizacion;
    private final boolean secureRefund;

    public BackupRefund(Activity activity, BigDecimal amount, String reference, boolean secureRefund) {
        super(activity);
        this.accesoDLL = new AccesoDLL();
        this.amount = amount;
        this.reference = reference;
        this.authorizacion = "";
        this.secureRefund = secureRefund;
    }

    @Override
    public IDeviceListener.EventType eventType() {
        return IDeviceListener.EventType.REFUND;
    }

    @Override
    public void execute(final CardConnection connection, IConnectionTransactionListener listener) throws IOException {
        final CommandResponse response = connection.send(
            () -> {
                // The flag only selects the DLL method; amount, reference and authorization are
                // passed the same way in both branches.
                if (this.secureRefund) {
                    return new CommandResponse(this.accesoDLL.devolucionSeguraDLLRespaldo(currency(this.amount),reference, authorizacion));
                } else {
                    return new CommandResponse(this.accesoDLL.devolucionDLLRespaldo(currency(this.amount),reference, authorizacion));
                }
            }
        );

        super.finish(response, listener);
    }

    @Override
    protected TransactionResult format(TransactionResult result) {
        result.setAmount(this.amount);
        result.setTransactionCenter(TRANSACTION_CENTER);
        return result;
    }
}
