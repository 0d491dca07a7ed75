/*
 * Screen where the user picks a payment device for a pending operation whose shared data comes
 * from StackService. SelectDeviceView reports the chosen device. An embedded device is stored and
 * the screen closes at once, while an external one needs a confirmation dialog before it is stored
 * and, when a transaction is waiting, sent to it. The menu opens the system Bluetooth settings or
 * an info screen. If the user leaves without a selected device, onDestroy cancels the waiting
 * transaction's selection.
 */
package com.braroto.tpvmobile.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.braroto.TpvMobileBraroto.R;
import com.braroto.tpvmobile.config.DeviceConfig;
import com.braroto.tpvmobile.service.StackService;
import com.braroto.tpvmobile.service.TpvLoaderService;

public class SelectDeviceActivity extends AppCompatActivity {
  /**
   * Opens the system Bluetooth settings; on return the device list is refreshed whatever the
   * result, so newly paired devices appear.
   */
  private ActivityResultLauncher<Intent> btResultLauncher;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_select_device);

    final SelectDeviceView v = findViewById(R.id.selectDevice);
    final StackService.DataForSendingConnection data = StackService.getInstance().getDataForSendingConnection();

    this.btResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
      (result) -> ((SelectDeviceView)findViewById(R.id.selectDevice)).updateDeviceList());

    // The callback receives the chosen device state and actions whose ok() runs just before finish
    // in both branches.
    v.prepare(data.getSelectionDevice().getFactory(), null, (state, actions) -> {
      // Embedded devices need no confirmation: the device and its printer are stored and the
      // screen closes without setting a result.
      if (data.getSelectionDevice().getFactory().hasEmbeddedDevice()) {
        data.getSelectionDevice().setSelectedDevice(state);
        data.getSelectionDevice().setSelectedPrinter(state.getPrinter());
        actions.ok();
        finish();
      } else {
        // For an external device, the initialization view swaps its spinner for the success
        // marker, and the user must confirm a dialog that cannot be cancelled.
        runOnUiThread(() -> {
          final InitializationView initializationView = v.findViewById(R.id.initializationView);
          initializationView.findViewById(R.id.progressBar2).setVisibility(View.GONE);
          initializationView.findViewById(R.id.obtain_ok).setVisibility(View.VISIBLE);

          final ImageView imageView = new ImageView(this);
          imageView.setImageResource(R.drawable.connect);
          imageView.setScaleX(0.7f);
          imageView.setScaleY(0.7f);
          final DeviceConfig deviceConfig = state.getConfig();
          // The label uses TpvLoaderService's factory, not the one in data, to choose between the
          // POS and pinpad strings.
          String pointOfSale = getString(TpvLoaderService.getInstance().usedAndroidFactory().hasEmbeddedDevice() ? R.string.pos : R.string.pinpad);
          final String posDevice = pointOfSale + " " + deviceConfig.getSerialNumber();
          // Shown as number-name, e.g. "12-Shop".
          final String establecimiento = deviceConfig.getCommerce().getNumber() + "-" + deviceConfig.getCommerce().getName();
          final AlertDialog dialog =
            new AlertDialog.Builder(this)
              .setTitle(R.string.dialog_initialization_completed_title)
              .setMessage(getString(R.string.dialog_initialization_completed_message, posDevice, establecimiento))
              .setCancelable(false)
              .setPositiveButton(R.string.continue_short, (dialog1, which) -> {
                dialog1.dismiss();
                setResult(RESULT_OK);
                data.getSelectionDevice().setSelectedDevice(state);
                data.getSelectionDevice().setSelectedPrinter(state.getPrinter());
                // The device is sent only when a transaction view and an operation are both
                // waiting; otherwise the selection is just stored.
                if (data.getSendingTransaction() != null && data.getOperation() != null) {
                  data.getSendingTransaction().sendConnected(state, data.getSelectionDevice(), data.getOperation(), data.getListener());
                }
                actions.ok();
                finish();
              })
              .setView(imageView)
              .create();
          // Skips showing when the activity is already finishing, because a dialog on a closing
          // window can fail.
          if (!isFinishing()) {
            dialog.show();
          }
        });
      }
    });
    this.setTitle(R.string.connect_devices);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.lib_pair_device_menu, menu);

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Both the Up button and back return RESULT_CANCELED.
    if (android.R.id.home == item.getItemId()) {
      setResult(RESULT_CANCELED);
      finish();
      return true;
    }

    if (item.getItemId() == R.id.action_pair_device) {
      Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
      btResultLauncher.launch(intent);
      return true;
    }

    if (item.getItemId() == R.id.action_info) {
      Intent intent = new Intent(this, BluetoothInfoActivity.class);
      startActivity(intent);
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    setResult(RESULT_CANCELED);
    finish();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    final StackService.DataForSendingConnection dataForSendingConnection = StackService.getInstance().getDataForSendingConnection();
    // A null selected device means the user left without confirming, so the waiting transaction is
    // told to cancel its selection. After a confirmed choice the device was stored before finish,
    // so nothing is cancelled.
    if (dataForSendingConnection.getSelectionDevice().getSelectedDevice() == null) {
      final SendingTransactionView sendingTransactionView = dataForSendingConnection.getSendingTransaction();
      if (sendingTransactionView != null) {
        final SendingTransactionView.ICancelSelection cancelSelection = sendingTransactionView.getCancelSelection();
        if (cancelSelection != null) {
          cancelSelection.cancel();
        }
      }
    }
  }
}
