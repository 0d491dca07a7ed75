/*
 * Lets the user choose a payment terminal and hands the choice back to the caller.
 * SelectDeviceView is filled from the loader's factory with the current selection preselected.
 * When a device is confirmed, the callback stores it and its printer in ConnectedDeviceService and
 * acknowledges through act.ok(). It then finishes with RESULT_OK.
 */
package es.eltezo.oficomanda;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.braroto.tpvmobile.screen.SelectDeviceView;
import com.braroto.tpvmobile.service.TpvLoaderService;

import es.eltezo.plugins.oficomandaabanca.ConnectedDeviceService;

import org.apache.cordova.LOG;

public class DevicesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices);

        SelectDeviceView selectDevice = findViewById(R.id.select_device);
        selectDevice.prepare(
                TpvLoaderService.getInstance().usedAndroidFactory(),
                ConnectedDeviceService.getInstance().getSelectedDevice(),
                (dev, act) -> {
                    // The device and its printer are both kept in the shared service, where
                    // SaleActivity later reads the selected device.
                    ConnectedDeviceService.getInstance().setSelectedDevice(dev);
                    ConnectedDeviceService.getInstance().setSelectedPrinter(dev.getPrinter());
                    act.ok();

                    LOG.d("TAG", "Conexion establecida dispositivo Braroto");
                    LOG.d("TAG", dev.getLabel());

                    String nombreDevice = dev.getLabel();

                    // The caller gets the chosen device's label in the "nombreDevice" extra.
                    // MainActivityBraroto.Crear launches this activity with request code 1.
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("nombreDevice", nombreDevice);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
        );
    }

    @Override
    public void finish() {
        super.finish();
    }
}
