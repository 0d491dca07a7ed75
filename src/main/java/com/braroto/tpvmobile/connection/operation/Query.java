/*
 * Runs a query over the connection. With no date it calls consultaDayDLL; otherwise it turns the
 * date into a string with a format helper and calls consultaDateDLL. Either result is tagged with
 * a fixed payment-form code, wrapped in a CommandResponse and passed to finish with the listener.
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

public class Query extends ConnectionOperation {

	private static final int FORMA_DE_PAGO_QUERY = 14;

	private final IAccesoDLL accesoDLL = new AccesoDLL();

	/**
	 * Null selects the query without a date; it is set once by whichever constructor is used.
	 */
	private final Date date;

	/**
	 * Leaves date null, so execute calls consultaDayDLL.
	 */
	public Query(Activity activity) {
		super(activity);

		this.date = null;
	}

	public Query(Activity activity, Date date) {
		super(activity);

		this.date = date;
	}


	@Override
	public IDeviceListener.EventType eventType() {
		return IDeviceListener.EventType.QUERY;
	}

	@Override
	public void execute(CardConnection connection, IConnectionTransactionListener listener) throws IOException {
		CommandResponse response = connection.send(() -> {
			ORespuestaPUPDLL result = null;
			if (date == null) {
				result = accesoDLL.consultaDayDLL();
			} else {
				// Resolves to a format overload taking a Date, not the TransactionResult one.
				String consultaDia = format(date);
				result = accesoDLL.consultaDateDLL(consultaDia);
			}

			// Applies after both branches, so code 14 is written whichever DLL call ran.
			result.setInFormaDePago(FORMA_DE_PAGO_QUERY);

			return new CommandResponse(result);
		});

		finish(response, listener);
	}

}
