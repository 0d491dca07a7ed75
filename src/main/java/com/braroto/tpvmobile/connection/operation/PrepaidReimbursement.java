/*
 * Runs a prepaid reimbursement: prepagoDLLReembolso is called with no arguments inside a command
 * sent over the connection, and the response goes to finish with the listener.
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

/**
 * Holds no amount, so unlike the recharges it does not override format and keeps the inherited
 * behaviour unchanged.
 */
public class PrepaidReimbursement extends ConnectionOperation {

	private final IAccesoDLL accesoDLL = new AccesoDLL();

	public PrepaidReimbursement(Activity activity) {
		super(activity);
	}

	@Override
	public IDeviceListener.EventType eventType() {
		return IDeviceListener.EventType.PREPAID_REIMBURSEMENT;
	}

	@Override
	public void execute(CardConnection connection, IConnectionTransactionListener listener) throws IOException {
		CommandResponse response = connection.send(() ->
			       new CommandResponse(accesoDLL.prepagoDLLReembolso())
		);

		finish(response, listener);
	}
}
