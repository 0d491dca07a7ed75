/*
 * Runs a card sale for the amount in the "cantidadCobrar" extra and reports the outcome through
 * the activity result. onCreate prepares the selected device, or the last attempted one, before
 * setupButton fills in the amount and clicks the sale button itself, so the sale starts without
 * user input. The sale handler sends a Sale through SendingTransactionView and moves
 * transactionDone between INITIAL, PROCESSING and COMPLETED. onBackPressed reads that state to
 * block leaving mid-sale. Success ends with RESULT_OK from a dialog, while cancel and back return
 * RESULT_CANCELED.
 */
package es.eltezo.oficomanda;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.braroto.tpvmobile.Device;
import com.braroto.tpvmobile.connection.IConnectionTransactionListener;
import com.braroto.tpvmobile.connection.TransactionResult;
import com.braroto.tpvmobile.connection.operation.Sale;
import com.braroto.tpvmobile.error.UnableToConnect;
import com.braroto.tpvmobile.screen.SendingTransactionView;

import es.eltezo.plugins.oficomandaabanca.ConnectedDeviceService;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;

public class SaleActivity extends AppCompatActivity {

	Bitmap[] ticketImage;

	private TransactionState transactionDone = TransactionState.INITIAL;
	private EditText amount;
	private Button saleButton;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ConnectedDeviceService cds = ConnectedDeviceService.getInstance();
		// If no device is selected, the last attempted one is used. If both are null, preparation
		// is skipped but the sale is still sent.
		Device device = cds.getSelectedDevice() == null ? cds.getAttemptedDevice() : cds.getSelectedDevice();

		if(null != device) {
			device.prepareTransaction(r -> Log.d("SaleActivity", "Transaccion preparada: " + r));
		}

		setContentView(R.layout.activity_sale);

		setupButton();
	}

	@Override
	public void onBackPressed() {
		// Leaving is allowed only outside PROCESSING. During a sale a toast asks the user to wait.
		if (TransactionState.COMPLETED == transactionDone || TransactionState.INITIAL == transactionDone) {
			this.setResult(RESULT_CANCELED, this.getIntent());
			super.onBackPressed();
		} else {
			showToastWait();
		}
	}

	private void showToastWait() {
		Toast.makeText(this, R.string.wait_until_finished, Toast.LENGTH_LONG).show();
	}

	private void setupButton() {

		saleButton =  findViewById(R.id.activity_sale_operation_button);
		Button cancelaroperationButton = findViewById(R.id.activity_sale_cancelaroperation_button);

		amount = findViewById(R.id.activity_sale_amount);
		amount.addTextChangedListener(new NumberTextWatcher(amount));


		// Obtenemos la cantidad a cobrar del intent
		String cantidadCobrar = this.getIntent().getStringExtra("cantidadCobrar");
		String imprimirComprobanteAuto = this.getIntent().getStringExtra("imprimirComprobanteAuto");

		boolean autoPrint = Boolean.parseBoolean(imprimirComprobanteAuto);
		// The comma is swapped for a dot so that "12,5" parses. The "0.00##" pattern then gives
		// "12.50", or "3.00" for "3", with at most four decimals. A missing extra or a non-numeric
		// string throws here. DecimalFormat writes the separator of the default locale.
		String cantidad = new DecimalFormat("0.00##").format(Float.parseFloat(cantidadCobrar.replace(',', '.')));
		amount.setText(cantidad);

		cancelaroperationButton.setOnClickListener(v -> {
			this.setResult(RESULT_CANCELED, this.getIntent());
			this.finishActivity(0);
			this.finish();
		});

		saleButton.setOnClickListener(view -> {
			// Both separators are removed and the digits are read as cents, so "12.50" becomes
			// 1250. This matches the amount only when exactly two decimals are shown. A non-digit
			// left in the field makes the BigInteger constructor throw before any state changes.
			String amountValue = amount.getText().toString().replaceAll("[,.]","");
			// Throws if the amount is not a plain integer
			BigInteger amountNumber = new BigInteger(amountValue);

			Util.hideKeyboard(this);

			SendingTransactionView tx = findViewById(R.id.sending_transaction);
			tx.hideButtons();
			tx.setAutoPrint(autoPrint);

			this.transactionDone = TransactionState.PROCESSING;

			ConnectedDeviceService srv = ConnectedDeviceService.getInstance();

			// Dividing by 100 always terminates, so BigDecimal gives an exact result: 1250 becomes
			// 12.5. The send is posted to the UI thread.
			this.runOnUiThread(() -> tx.send(srv, new Sale(this, new BigDecimal(amountValue).divide(new BigDecimal(100))),
					new IConnectionTransactionListener() {
						@Override
						public void error(final TransactionResult transactionResult) {
							// Both error callbacks reset the state to INITIAL and show the
							// controls again, so the user can retry or leave.
							SaleActivity.this.transactionDone = TransactionState.INITIAL;
							findViewById(R.id.activity_sale_operation_button).setVisibility(View.VISIBLE);
							findViewById(R.id.activity_sale_cancelaroperation_button).setVisibility(View.VISIBLE);
							findViewById(R.id.sending_transaction).setVisibility(View.VISIBLE);
						}

						@Override
						public void error( UnableToConnect ex ) {
							SaleActivity.this.transactionDone = TransactionState.INITIAL;
							findViewById(R.id.activity_sale_operation_button).setVisibility(View.VISIBLE);
							findViewById(R.id.activity_sale_cancelaroperation_button).setVisibility(View.VISIBLE);
							findViewById(R.id.sending_transaction).setVisibility(View.VISIBLE);
						}

						@Override
						public void paramsUpdated( int paramsUpdateResult ) {
							// A parameter update counts as a finished transaction, which
							// re-enables the back button.
							SaleActivity.this.transactionDone = TransactionState.COMPLETED;
						}

						@Override
						public void complete( TransactionResult transactionResult ) {

							// complete does not change transactionDone, so the state stays
							// PROCESSING and back stays blocked until the dialog is confirmed.
							findViewById(R.id.activity_sale_operation_button).setVisibility(View.INVISIBLE);
							findViewById(R.id.activity_sale_cancelaroperation_button).setVisibility(View.INVISIBLE);
							findViewById(R.id.sending_transaction).setVisibility(View.INVISIBLE);

							tx.findViewById(R.id.printButton).setVisibility(View.VISIBLE);

							if( autoPrint ){ tx.setAutoPrint(true); }

							AlertDialog.Builder builder = new AlertDialog.Builder(tx.getContext());
							// The dialog cannot be dismissed, so its "Completado" button is the
							// only way out, and it returns RESULT_OK.
							builder.setCancelable(false);

							builder.setPositiveButton("Completado", (dialog, id) -> {

								SaleActivity.this.setResult(RESULT_OK, SaleActivity.this.getIntent());
								SaleActivity.this.finish();

							});
							AlertDialog alert = builder.create();

							alert.show();

						}
					}));
		});

		// The click is simulated right after setup, so the sale starts as soon as the screen
		// opens.
		saleButton.performClick();

	}

	/**
	 * The params typed array holds the resource id of an int key array at index 0 and of a string
	 * value array at index 1. The method returns the value at the first index whose key matches,
	 * or null if none does. The two arrays are assumed to be the same length.
	 */
	private String getParamsUpdateResultDetail(int paramsUpdateResult) {
		Resources res = getResources();

		TypedArray ta = res.obtainTypedArray(R.array.params);
		int keysRsrc = ta.getResourceId(0, 0);
		int valuesRsrc = ta.getResourceId(1, 0);
		int[] parameterKeys = res.getIntArray(keysRsrc);
		String[] parameterValues = res.getStringArray(valuesRsrc);
		ta.recycle();
		for (int i = 0; i < parameterKeys.length; i++) {
			if (parameterKeys[i] == paramsUpdateResult) {
				return parameterValues[i];
			}
		}
		return null;
	}



	@Override
	public void finish() {
		super.finish();
	}

	private enum TransactionState {
		INITIAL, PROCESSING, COMPLETED
	}
}
