/*
 * Cancels an earlier operation through the backup path by reference number and passes the response
 * to the shared finish step. The only change to the wrapped result is the fixed transaction-center
 * label set in format. Because wrap also runs for errors, failed cancellations carry the label
 * too.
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

public class BackupRevesal extends ConnectionOperation {
    private static final String TRANSACTION_CENTER = "centro_respaldo";

    private final IAccesoDLL accesoDLL;
    /**
     * Sent unchanged to the cancellation call; this operation puts no amount on the result.
     */
    private final String referenceNumber;

    public BackupRevesal(Activity activity, String referenceNumber) {
        super(activity);
        this.accesoDLL = new AccesoDLL();
        this.referenceNumber = referenceNumber;
    }

    @Override
    public IDeviceListener.EventType eventType() {
        return IDeviceListener.EventType.REVERSAL;
    }

    @Override
    public void execute(final CardConnection connection, IConnectionTransactionListener listener) throws IOException {
        final CommandResponse response = connection.send(
                  () -> new CommandResponse(this.accesoDLL.anulacionDLLRespaldo(this.referenceNumber))
        );

        super.finish(response, listener);
    }

    @Override
    protected TransactionResult format(TransactionResult result) {
        result.setTransactionCenter(TRANSACTION_CENTER);
        return result;
    }
}
