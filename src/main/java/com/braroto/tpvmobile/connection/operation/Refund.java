/*
 * Runs a refund. Inside a command sent over the connection, devolucionDLL receives the amount
 * converted by the currency helper, a reference and an authorization. The response goes to finish
 * with the listener, and format stamps the requested amount onto the result.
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

public class Refund extends ConnectionOperation {

	private final IAccesoDLL accesoDLL = new AccesoDLL();

	private final BigDecimal amount;

	/**
	 * The three-argument constructor stores an empty string here; the four-argument one stores
	 * what the caller passes.
	 */
	private final String reference;

	private final String autorizacion;

	/**
	 * For refunds without a reference: the DLL receives an empty string in its place.
	 */
	public Refund(Activity activity, BigDecimal amount, String autorizacion) {
		super(activity);

		this.amount = amount;
		this.reference = "";
		this.autorizacion = autorizacion;
	}

	public Refund(Activity activity, BigDecimal amount, String reference, String autorizacion) {
		super(activity);

		this.amount = amount;
		this.reference = reference;
		this.autorizacion = autorizacion;
	}

	@Override
	public IDeviceListener.EventType eventType() {
		return IDeviceListener.EventType.REFUND;
	}

	@Override
	public void execute(CardConnection connection, IConnectionTransactionListener listener) throws IOException {
		CommandResponse response = connection.send(() ->
			       new CommandResponse(accesoDLL.devolucionDLL(currency(amount), reference, autorizacion))
		);

		finish(response, listener);
	}

	/**
	 * Reports the amount requested by this operation on the result passed in, then returns that
	 * same object.
	 */
	@Override
	protected TransactionResult format(TransactionResult result) {
		result.setAmount(amount);

		return result;
	}

}
