/*
 * Confirms a charge by sending the amount in integer hundredths together with a reference to the
 * DLL, then passes the response to finish. It reports a preauthorization-confirmation event and
 * leaves format unchanged, so unlike PreAuthorization it sets no transaction type on the result.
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

public class ConfirmationCharge extends ConnectionOperation {

    private final IAccesoDLL accesoDLL;
    private final BigDecimal amount;
    /**
     * Passed unchanged to the confirmation call alongside the converted amount.
     */
    private final String reference;

    public ConfirmationCharge(Activity activity, BigDecimal amount, String reference) {
        super(activity);
        this.accesoDLL = new AccesoDLL();
        this.amount = amount;
        this.reference = reference;
    }

    @Override
    public IDeviceListener.EventType eventType() {
        return IDeviceListener.EventType.PREAUTHORIZATION_CONFIRMATION;
    }

    @Override
    public void execute(final CardConnection connection, IConnectionTransactionListener listener)  throws IOException {
        final CommandResponse response = connection.send(
                  () -> new CommandResponse(this.accesoDLL.noContableConfDLL(currency(this.amount), reference))
        );

        super.finish(response, listener);
    }
}
