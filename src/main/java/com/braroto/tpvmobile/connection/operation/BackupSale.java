/*
 * Performs a sale through the backup path for a decimal amount, which is sent to the DLL as
 * integer hundredths, then hands the response to finish. The format hook puts the original amount
 * and the backup transaction-center label on the wrapped result, whether the outcome is success or
 * error.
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

public class BackupSale extends ConnectionOperation {
    private static final String TRANSACTION_CENTER = "centro_respaldo";

    private final IAccesoDLL accesoDLL;
    private final BigDecimal amount;

    public BackupSale(Activity activity, BigDecimal amount) {
        super(activity);
        this.accesoDLL = new AccesoDLL();
        this.amount = amount;
    }

    @Override
    public IDeviceListener.EventType eventType() {
        return IDeviceListener.EventType.SALE;
    }

    @Override
    public void execute(final CardConnection connection, IConnectionTransactionListener listener) throws IOException {
        // currency converts the amount before the call, so 12.50 is sent as "1250" and 12.505 is
        // truncated to "1250".
        final CommandResponse response = connection.send(
            () -> new CommandResponse(this.accesoDLL.ventaDLLRespaldo(currency(this.amount)))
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
