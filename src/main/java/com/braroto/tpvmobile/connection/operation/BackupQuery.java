/*
 * Runs a backup day query through the card connection and forwards the wrapped response to the
 * base class's finish step. Before the response is wrapped, a fixed payment-form code is written
 * onto the DLL response, so later readers of that field see this value.
 */
package com.braroto.tpvmobile.connection.operation;

import android.app.Activity;

import com.braroto.tpvmobile.CommandResponse;
import com.braroto.tpvmobile.connection.CardConnection;
import com.braroto.tpvmobile.connection.IConnectionTransactionListener;
import com.braroto.tpvmobile.devices.IDeviceListener;
import com.braroto.tpvmobile.dll.AccesoDLL;
import com.braroto.tpvmobile.dll.IAccesoDLL;
import com.braroto.tpvmobile.dll.ORespuestaPUPDLL;

import java.io.IOException;

public class BackupQuery extends ConnectionOperation {

    /**
     * Written into the response's payment-form field by execute; it is never passed to the DLL.
     */
    private static final int FORMA_DE_PAGO_QUERY = 14;

    private final IAccesoDLL accesoDLL;

    public BackupQuery(Activity activity) {
        super(activity);
        this.accesoDLL = new AccesoDLL();
    }

    @Override
    public IDeviceListener.EventType eventType() {
        return IDeviceListener.EventType.QUERY;
    }

    @Override
    public void execute(final CardConnection connection, IConnectionTransactionListener listener) throws IOException{
        final CommandResponse response = connection.send(
            () -> {
                final ORespuestaPUPDLL dllResponse =this.accesoDLL.consultaDayDLLRespaldo();
                dllResponse.setInFormaDePago(FORMA_DE_PAGO_QUERY);
                return new CommandResponse(dllResponse);
            }
        );

        super.finish(response, listener);
    }
}
