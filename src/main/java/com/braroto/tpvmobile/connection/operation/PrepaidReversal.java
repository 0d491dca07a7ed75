/*
 * Cancels a prepaid operation identified by a reference number. Inside the command sent over the
 * connection, prepagoDLLAnulacion is called with that reference. Its ORespuestaPUPDLL result is
 * tagged with a fixed payment-form code, wrapped in a CommandResponse and passed by finish to the
 * listener.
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

public class PrepaidReversal extends ConnectionOperation {

	private final IAccesoDLL accesoDLL = new AccesoDLL();

	/**
	 * Written into the result through setInFormaDePago; it is not passed to the DLL call itself.
	 */
	private static final int TPVPC_PREPAGO_ANULACION = 31;

	private final String referenceNumber;

	public PrepaidReversal(Activity activity, String referenceNumber) {
		super(activity);

		this.referenceNumber = referenceNumber;
	}

	@Override
	public IDeviceListener.EventType eventType() {
		return IDeviceListener.EventType.PREPAID_REVERSAL;
	}

	@Override
	public void execute(CardConnection connection, IConnectionTransactionListener listener) throws IOException {
		CommandResponse response = connection.send(() -> {
			ORespuestaPUPDLL result = accesoDLL.prepagoDLLAnulacion(referenceNumber);
			// Replaces whatever payment-form value the DLL returned with 31, and does so before
			// the result is wrapped.
			result.setInFormaDePago(TPVPC_PREPAGO_ANULACION);

			return new CommandResponse(result);
		});

		finish(response, listener);
	}

}
