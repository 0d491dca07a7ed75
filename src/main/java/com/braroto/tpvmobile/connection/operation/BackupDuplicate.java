/*
 * Requests a duplicate through the backup path for an optional serial number, then hands the
 * response to the base class's finish step. The DLL call runs inside the block given to
 * connection.send. The response is flagged as a duplicate before it is wrapped. Because the event
 * type is DUPLICATE, finish completes directly and never opens a signature dialog.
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

public class BackupDuplicate extends ConnectionOperation {

    private final IAccesoDLL accesoDLL;
    /**
     * Set to an empty string by the single-argument constructor and passed unchanged to the backup
     * duplicate call.
     */
    private final String serialNumber;

    public BackupDuplicate(Activity activity) {
        super(activity);
        this.accesoDLL = new AccesoDLL();
        this.serialNumber = "";
    }

    public BackupDuplicate(Activity activity, String serialNumber) {
        super(activity);
        this.accesoDLL = new AccesoDLL();
        this.serialNumber = serialNumber;
    }

    @Override
    public IDeviceListener.EventType eventType() {
        return IDeviceListener.EventType.DUPLICATE;
    }

    @Override
    public void execute(final CardConnection connection, IConnectionTransactionListener listener) throws IOException {
        final CommandResponse response = connection.send(
                  () -> {
                      final ORespuestaPUPDLL dllResponse = this.accesoDLL.duplicadoDLLRespaldo(serialNumber);
                      dllResponse.setDuplicate(true);
                      return new CommandResponse(dllResponse);
                  }
        );

        super.finish(response, listener);
    }
}
