/*
 * Requests a transaction duplicate from the DLL, either by serial number alone or by date plus
 * serial number, and forwards the response to finish. The response is flagged as a duplicate and
 * the event type is DUPLICATE, so the base class never opens a signature dialog for it.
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
import java.util.Date;

public class Duplicate extends ConnectionOperation {

    private final IAccesoDLL accesoDLL;
    /**
     * Null for the first two constructors, which makes execute use the undated call.
     */
    private final Date date;
    /**
     * Set to an empty string when the no-argument constructor is used.
     */
    private final String serialNumber;

    public Duplicate(Activity activity) {
        super(activity);
        this.accesoDLL = new AccesoDLL();
        this.date = null;
        this.serialNumber = "";
    }

    public Duplicate(Activity activity, String serialNumber) {
        super(activity);
        this.accesoDLL = new AccesoDLL();
        this.date = null;
        this.serialNumber = serialNumber;
    }

    public Duplicate(Activity activity, Date date, String serialNumber) {
        super(activity);
        this.accesoDLL = new AccesoDLL();
        this.date = date;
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
                           ORespuestaPUPDLL dllResponse;
                           if (this.date == null) {
                               dllResponse = this.accesoDLL.duplicadoDLL(this.serialNumber);
                           }
                           else {
                               // The date is sent in six-digit day, month, year form through the
                               // base format(Date).
                               dllResponse = this.accesoDLL.duplicadoPorFechaDLL(format(this.date), this.serialNumber);
                           }
                           // The flag is set whichever of the two calls produced the response.
                           dllResponse.setDuplicate(true);
                           return new CommandResponse(dllResponse);
                  }
        );
        super.finish(response, listener);
    }
}
