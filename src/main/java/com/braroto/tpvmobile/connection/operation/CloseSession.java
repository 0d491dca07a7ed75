/*
 * Closes the operations session through a DLL call that takes no arguments. A fixed payment-form
 * code is written onto the response before it is wrapped, and the response is then handed to
 * finish.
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

public class CloseSession extends ConnectionOperation {

    /**
     * Written onto the response by execute; it is not passed to the DLL.
     */
    private static final int FORMA_DE_PAGO_CLOSE_SESSION = 21;

    private final IAccesoDLL accesoDLL;

    public CloseSession(Activity activity) {
        super(activity);
        this.accesoDLL = new AccesoDLL();
    }

    @Override
    public IDeviceListener.EventType eventType() {
        // This is not DUPLICATE, so if the response requests a signature, finish still opens the
        // signature dialog before completing.
        return IDeviceListener.EventType.CLOSE_SESSION;
    }

    @Override
    public void execute(final CardConnection connection, IConnectionTransactionListener listener) throws IOException {
        final CommandResponse response = connection.send(
                  () -> {
                      final ORespuestaPUPDLL dllResponse = this.accesoDLL.cierreDeOperacionesDLL();
                      dllResponse.setInFormaDePago(FORMA_DE_PAGO_CLOSE_SESSION);
                      return new CommandResponse(dllResponse);
                  }
        );

        super.finish(response, listener);
    }
}
