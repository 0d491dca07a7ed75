/*
 * Cancels an operation by reference number: anulacionDLL is called with it inside a command sent
 * over the connection, and the response goes to finish with the listener. Unlike the prepaid
 * reversal, the DLL result is wrapped as returned, with no payment-form code set, and the event
 * type is REVERSAL.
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

public class Revesal extends ConnectionOperation {

	private final IAccesoDLL accesoDLL = new AccesoDLL();

	private final String referenceNumber;

	public Revesal(Activity activity, String referenceNumber) {
		super(activity);

		this.referenceNumber = referenceNumber;
	}

	@Override
	public IDeviceListener.EventType eventType() {
		return IDeviceListener.EventType.REVERSAL;
	}

	@Override
	public void execute(CardConnection connection, IConnectionTransactionListener listener) throws IOException {
		CommandResponse response = connection.send(() ->
			       new CommandResponse(accesoDLL.anulacionDLL(referenceNumber))
		);

		finish(response, listener);
	}
}
