/*
 * Runs a prepaid recharge through prepagoDLLEfectivo, the cash counterpart of the card recharge.
 * The amount is converted by the currency helper, the call is sent through the connection, and the
 * response goes to finish with the listener. format copies the requested amount onto the result.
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
import java.math.BigDecimal;

public class PrepaidRechargeCash extends ConnectionOperation {

	private final IAccesoDLL accesoDLL = new AccesoDLL();

	private final BigDecimal amount;

	public PrepaidRechargeCash(Activity activity, BigDecimal amount) {
		super(activity);

		this.amount = amount;
	}

	@Override
	public IDeviceListener.EventType eventType() {
		// Shares PREPAID_RECHARGE with the card recharge, so listeners cannot tell the two apart
		// by event type alone.
		return IDeviceListener.EventType.PREPAID_RECHARGE;
	}

	@Override
	public void execute(CardConnection connection, IConnectionTransactionListener listener) throws IOException {
		CommandResponse response = connection.send(() ->
			       new CommandResponse(accesoDLL.prepagoDLLEfectivo(currency(amount)))
		);

		finish(response, listener);
	}

	@Override
	protected TransactionResult format(TransactionResult result) {
		result.setAmount(amount);

		return result;
	}

}
