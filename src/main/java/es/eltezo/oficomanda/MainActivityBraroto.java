/*
 * Configures the payment-terminal library and launches the device-selection and sale screens for a
 * caller. Construction sets up ScreenService's transaction and device-selection screens and
 * registers a TCP factory and a Bluetooth factory with the shared TpvLoaderService. Both factories
 * report to a DeviceListener that only logs. Crear and Venta start DevicesActivity and
 * SaleActivity for result on the activity they are given, not on this instance, so results arrive
 * in that activity's onActivityResult.
 */
package es.eltezo.oficomanda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import com.braroto.tpvmobile.devices.GenericBthDeviceFactory;
import com.braroto.tpvmobile.devices.GenericTcpDeviceFactory;
import com.braroto.tpvmobile.devices.IDeviceListener;
import com.braroto.tpvmobile.service.ScreenService;
import com.braroto.tpvmobile.service.TpvLoaderService;

import es.eltezo.plugins.oficomandaabanca.Cm5Printer;

public class MainActivityBraroto extends Activity {

    public static final String LOCALHOST = "localhost";

    private final TpvLoaderService deviceLoader;

    private Button configButton;
    private Button queryButton;
    private Button closeButton;
    private Button finishButton;

    private ProgressBar progressBarIni;
    private ProgressBar progressBarConfig;
    private ProgressBar progressBarQuery;
    private ProgressBar progressBarClose;
    private ProgressBar progressBarFinish;
    private CheckBox checkBox;

    /**
     * Each construction registers another pair of factories with the singleton loader.
     */
    public MainActivityBraroto() {

        DeviceListener dl = new DeviceListener();

        // Adds a button to the sending-transaction screen, labelled with the sale-amount string
        // resource. Pressing it only logs the transaction's authorization code.
        ScreenService.getInstance().setSendingTransactionConfig(cfg ->
                cfg.setAditionTextButton(R.string.activity_sale_amount_text, act -> Log.d("", "Vale, el boton sobre la tx " + act.getAuthorizationCode())));

        // The veto hook approves every device choice at once by calling a.ok().
        ScreenService.getInstance().setSelectDeviceConfig(cfg -> cfg.setConfigVetoable((d, a) -> a.ok()));

        deviceLoader = TpvLoaderService.getInstance();
        // The TCP factory covers the CM5, CM3 and CM35 models, connects to port 9999 on localhost
        // and prints through Cm5Printer.
        deviceLoader.register(new GenericTcpDeviceFactory(new String[]{"CM5", "CM3", "CM35"}, LOCALHOST, 9999, new Cm5Printer(), dl));
        deviceLoader.register(new GenericBthDeviceFactory(dl));

    }

    public void Crear(Activity activity, Context context){

        Intent intent = new Intent(context, DevicesActivity.class);
        activity.startActivityForResult(intent, 1);

    }

    /**
     * Both extras are strings. SaleActivity accepts a comma or a dot as the decimal mark in the
     * amount, and enables auto-print only when the flag reads "true", ignoring case. This uses
     * request code 1, like Crear, so the code alone does not tell the two results apart.
     */
    public void Venta(Activity activity, Context context, String cantidadCobrar, String imprimirComprobanteAuto) {

        Intent intent = new Intent(context, SaleActivity.class);
        intent.putExtra("cantidadCobrar", cantidadCobrar);
        intent.putExtra("imprimirComprobanteAuto", imprimirComprobanteAuto);
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

    }




    /**
     * before, complete and error events go to standard output with the markers "[  ]", "[OK]" and
     * "[KO]". Parameter updates go to Log.d instead.
     */
    static class DeviceListener implements IDeviceListener {

        @Override
        public void error(Event event) {
            System.out.println("[KO]: " + event.getType() + ": " + event.getData());
        }

        @Override
        public void complete(Event event) {
            System.out.println("[OK]: " + event.getType() + ": " + event.getData());
        }

        @Override
        public void before(Event event) {
            System.out.println("[  ]: " + event.getType() + ": " + event.getData());
        }

        @Override
        public void paramsUpdated(Event event) {
            Log.d("[PARAMS]: ", event.getType() + ": " + event.getData());
        }
    }
}
