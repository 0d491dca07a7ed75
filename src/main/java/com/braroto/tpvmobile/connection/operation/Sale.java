/*
 * Runs a sale, either in one payment or over a term. execute wraps amount and plazo in a
 * SaleCommand, sends it over the connection, and passes the response to finish with the listener.
 * SaleCommand picks the DLL call by whether plazo is null, and format stamps the requested amount
 * onto the result.
 */
package com.braroto.tpvmobile.connection.operation;

import android.app.Activity;

import com.braroto.tpvmobile.CommandResponse;
import com.braroto.tpvmobile.ICommand;
import com.braroto.tpvmobile.Response;
import com.braroto.tpvmobile.connection.CardConnection;
import com.braroto.tpvmobile.connection.IConnectionTransactionListener;
import com.braroto.tpvmobile.connection.TransactionResult;
import com.braroto.tpvmobile.devices.IDeviceListener;
import com.braroto.tpvmobile.dll.AccesoDLL;
import com.braroto.tpvmobile.dll.IAccesoDLL;
import com.braroto.tpvmobile.dll.ORespuestaPUPDLL;

import java.io.IOException;
import java.math.BigDecimal;

public class Sale extends ConnectionOperation {

	private final BigDecimal amount;

	/**
	 * Boxed so that null can mean no term; the constructor without plazo leaves it null.
	 */
	private final Integer plazo;

	public Sale(Activity activity, BigDecimal amount) {
		super(activity);

		this.plazo = null;
		this.amount = amount;
	}

	/**
	 * The int plazo is autoboxed, so this constructor always selects the term sale.
	 */
	public Sale(Activity activity, BigDecimal amount, int plazo) {
		super(activity);

		this.plazo = plazo;
		this.amount = amount;
	}

	@Override
	public IDeviceListener.EventType eventType() {
		return IDeviceListener.EventType.SALE;
	}

	@Override
	public void execute(CardConnection connection, IConnectionTransactionListener listener) throws IOException {
		CommandResponse response = connection.send(new SaleCommand(amount, plazo));

		finish(response, listener);
	}

	@Override
	protected TransactionResult format(TransactionResult result) {
		result.setAmount(amount);

		return result;
	}

	/**
	 * Static, so it keeps its own copies of amount and plazo and its own AccesoDLL rather than
	 * reading the enclosing operation.
	 */
	public static class SaleCommand implements ICommand {

		private final IAccesoDLL accesoDLL = new AccesoDLL();

		private final BigDecimal amount;

		private final Integer plazo;

		public SaleCommand(BigDecimal amount, Integer plazo) {
			this.amount = amount;
			this.plazo = plazo;
		}

		@Override
		public Response execute() {
			// A null plazo gives ventaDLL with the amount alone; otherwise ventaAPlazoDLL also
			// receives plazo formatted from its int value. For example, a Sale built with plazo 3
			// calls ventaAPlazoDLL with format(3).
			ORespuestaPUPDLL response = plazo == null ?
					accesoDLL.ventaDLL(currency(amount)) :
					accesoDLL.ventaAPlazoDLL(currency(amount), format(plazo.intValue()));

			return new CommandResponse(response);
		}
	}

}
