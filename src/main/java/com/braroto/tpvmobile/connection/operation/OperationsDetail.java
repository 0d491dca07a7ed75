/*
 * Fetches operation details from the DLL for a date and an operation number, then passes the
 * response to finish without changing the result. Unlike Duplicate, it always makes the same call
 * and never branches on the date.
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

public class OperationsDetail extends ConnectionOperation {

    private final IAccesoDLL accesoDLL;
    /**
     * Null unless the three-argument constructor is used; in that case format(Date) sends an empty
     * string in place of the date.
     */
    private final Date date;
    /**
     * Set to an empty string by the no-argument constructor and sent as is.
     */
    private final String operationNumber;

    public OperationsDetail(Activity activity) {
        super(activity);
        this.accesoDLL = new AccesoDLL();
        this.date = null;
        this.operationNumber = "";
    }

    public OperationsDetail(Activity activity, String operationNumber) {
        super(activity);
        this.accesoDLL = new AccesoDLL();
        this.date = null;
        this.operationNumber = operationNumber;
    }

    public OperationsDetail(Activity activity, Date date, String operationNumber) {
        super(activity);
        this.accesoDLL = new AccesoDLL();
        this.date = date;
        this.operationNumber = operationNumber;
    }

    @Override
    public IDeviceListener.EventType eventType() {
        return IDeviceListener.EventType.OPERATIONS_DETAIL;
    }

    @Override
    public void execute(final CardConnection connection, IConnectionTransactionListener listener) throws IOException {
        final CommandResponse response = connection.send(
                () -> {
                    // A date that is set is sent as six digits: day, month and two-digit year.
                    final ORespuestaPUPDLL dllResponse = this.accesoDLL.detalleOperacionesDLL(format(this.date), this.operationNumber);
                    return new CommandResponse(dllResponse);
                }
        );
        super.finish(response, listener);
    }
}
