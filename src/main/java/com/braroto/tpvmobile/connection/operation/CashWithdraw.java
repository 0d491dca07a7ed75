/*
 * Performs a cash withdrawal for a decimal amount, sending it to the DLL as integer hundredths and
 * passing the response to the base finish step. Unlike the backup sale and refund, it leaves
 * format untouched, so no amount is placed on the result here.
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
import java.math.BigDecimal;

public class CashWithdraw extends ConnectionOperation {

    private final IAccesoDLL accesoDLL;
    private final BigDecimal amount;

    public CashWithdraw(Activity activity, BigDecimal amount) {
        super(activity);
        this.accesoDLL = new AccesoDLL();
        this.amount = amount;
    }

    @Override
    public IDeviceListener.EventType eventType() {
        return IDeviceListener.EventType.CASH_WIDTHDRAW;
    }

    @Override
    public void execute(final CardConnection connection, IConnectionTransactionListener listener) throws IOException {
        // Example: 7.999 becomes 799.9 after multiplying by 100, and currency truncates it to
        // "799".
        final CommandResponse response = connection.send(
                () -> new CommandResponse(this.accesoDLL.disposicionEfectivo(currency(this.amount)))
        );

        super.finish(response, listener);
    }
}
