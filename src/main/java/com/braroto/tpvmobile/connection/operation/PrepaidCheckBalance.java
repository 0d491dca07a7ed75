/*
 * Queries a prepaid card's balance through a DLL call that takes no arguments and forwards the
 * response to finish, adding nothing to the result. Only duplicates skip the signature step, so a
 * response that requests a signature here still opens the dialog.
 */
package com.braroto.tpvmobile.connection.operation;

import android.app.Activity;

import com.braroto.tpvmobile.CommandResponse;
import com.braroto.tpvmobile.connection.CardConnection;
import com.braroto.tpvmobile.connection.IConnectionTransactionListener;
import com.braroto.tpvmobile.devices.IDeviceListener;
import com.braroto.tpvmobile.dll.AccesoDLL;
import com.braroto.tpvmobile.dll.IAccesoDLL;

import java.io.IOException;

public class PrepaidCheckBalance extends ConnectionOperation {

    private final IAccesoDLL accesoDLL;

    public PrepaidCheckBalance(Activity activity) {
        super(activity);
        this.accesoDLL = new AccesoDLL();
    }

    @Override
    public IDeviceListener.EventType eventType() {
        return IDeviceListener.EventType.PREPAID_CHECK_BALANCE;
    }

    @Override
    public void execute(final CardConnection connection, IConnectionTransactionListener listener) throws IOException {
        // Nothing from the operation is sent: no amount, reference or date is passed to the call.
        final CommandResponse response = connection.send(
                  () -> new CommandResponse(this.accesoDLL.prepagoDLLConsultaSaldo())
            );
        super.finish(response, listener);
    }
}
