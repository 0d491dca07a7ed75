/*
 * Cordova plugin for a payment device with its own printer. "initialize" sets up the device
 * helper, "cobrar" launches the sale activity for an amount, "imprimirTicket" prints text, and
 * "test" answers at once. Except for "test", the work runs on the activity's UI thread while
 * execute returns true straight away. The "cobrar" callback is kept in mCallbackContext because
 * its reply comes later through onActivityResult. Registering the plugin as the activity-result
 * callback is what routes that reply here.
 */
package es.eltezo.plugins.oficomandaabanca;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;

import androidx.appcompat.app.AppCompatActivity;

import com.braroto.tpvmobile.devices.IDeviceListener;
import com.braroto.tpvmobile.print.IPrintListener;
import com.braroto.tpvmobile.print.PrintError;
import com.braroto.tpvmobile.print.PrintResult;
import com.braroto.tpvmobile.service.TpvLoaderService;
import com.ralbevio.sdk.cm5.deviceLibrary.Logger.Log;
import com.ralbevio.sdk.cm5.deviceLibrary.Printer.Align;
import com.ralbevio.sdk.cm5.deviceLibrary.Printer.LineOptionEntity;
import com.ralbevio.sdk.cm5.deviceLibrary.Printer.Printer;

import es.eltezo.oficomanda.MainActivityBraroto;
import es.eltezo.oficomanda.SaleActivity;

import java.math.BigInteger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Plugins para tpv Ofi Braroto
 */
public class OfiComandaBrarotoPlugin extends CordovaPlugin {

	private String nombreDispositivo;
    private TpvLoaderService deviceLoader;
    private IPrintListener iPrintListener;
    private ConnectedDeviceService connectedDeviceService;

 //ACTIVITY RESULT ----------
 CallbackContext mCallbackContext = null;

	@Override
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
		// Stored before dispatch so that onActivityResult can answer this call once the sale
		// activity finishes.
		if (action.equals("cobrar")) mCallbackContext = callbackContext;
		if (action.equals("initialize")) {

			//se ejecuta en el hilo de la activity
		   this.cordova.getActivity().runOnUiThread(
				new Runnable() {
					public void run() {						
						initialize(callbackContext);
					}
				}
			);

			return true;
		}
		
		else if (action.equals("test")) {
			callbackContext.success("Test Plugin Braroto Funcionando");
			return true;
		}

		else if (action.equals("cobrar")) {
		
			//se ejecuta en el hilo de la activity
		   this.cordova.getActivity().runOnUiThread(
				new Runnable() {
					public void run() {		
						String cantidad = "0";		
						String imprimirComprobanteAuto ="false";			
						//formato del argumento: "cantidad--imprimirComprobanteAuto"
						try {							
							// The argument has the form "cantidad--flag". "1250--true" gives
							// amount "1250" and flag "true". Plain "1250" sets the amount, then
							// index 1 throws, and the flag keeps its default "false".
							String[] textoSeparado = args.getString(0).split("--");
							cantidad = textoSeparado[0];		
							imprimirComprobanteAuto = textoSeparado[1];		
						} catch (Exception e) {
						}
						try {
							// Anything thrown while the sale is being started goes back through
							// this call's callback as an error.
							cobrar(callbackContext, cantidad,imprimirComprobanteAuto);
						} catch (Exception e) {	
							callbackContext.error(e.getMessage());
						}
					}

				}
			);

			return true;
		}
		else if (action.equals("imprimirTicket")) {
		
			//se ejecuta en el hilo de la activity
		   this.cordova.getActivity().runOnUiThread(
				new Runnable() {
					public void run() {		
						// If the argument cannot be read, the text stays empty and printing still
						// goes ahead.
						String texto = "";				
						try {
							texto = args.getString(0);		
						} catch (Exception e) {
						}
						
						try {
							imprimirTicket(callbackContext, texto);
						} catch (Exception e) {
						}
					}

				}
			);

			return true;
		}
		else{
			return false;
		}
	}
	/**
	 * Establece conexión con dispositivo Braroto 
	 */
	//conexion con el datafono
	private boolean initialize(CallbackContext callbackContext) {
		try {
			// Registers this plugin to receive activity results.
			this.cordova.setActivityResultCallback(this);

			AppCompatActivity activity = this.cordova.getActivity();
			Context currentContext = activity.getApplicationContext();  
			// The helper is given the activity and the application context. The success reply is
			// sent once Crear returns without throwing.
			MainActivityBraroto braroto = new MainActivityBraroto();
			braroto.Crear(activity,currentContext);
			
			callbackContext.success("Conexion establecida dispositivo Braroto");

			return true;
		} catch (Exception e) {
			callbackContext.error(e.getMessage());
			return false;
		}
	}

	/**
	 * Cobrar con dispositivo Braroto
	 */
	//conexion con el datafono
	private boolean cobrar(CallbackContext callbackContext, String cantidadCobrar, String imprimirComprobanteAuto) {
		try {
				connectedDeviceService = ConnectedDeviceService.getInstance();
				// Regex for a comma or a dot, so both "12,50" and "12.50" become "1250" for the
				// numeric check. A non-numeric amount throws and is reported through the catch
				// below.
				String separador = ",|\\.";
				//valida que la cantidad sin separadores sea numérica
				BigInteger cantidadSinFormatoAux = new BigInteger(cantidadCobrar.replaceAll(separador, ""));

		
			this.cordova.setActivityResultCallback(this);

			Context currentContext = this.cordova.getActivity().getApplicationContext();

			MainActivityBraroto braroto = new MainActivityBraroto();
			
			this.cordova.setActivityResultCallback(this);
			// The sale activity receives the amount string as given, separators included, not the
			// stripped number.
			Intent intent = new Intent(currentContext, SaleActivity.class);
			intent.putExtra("cantidadCobrar",cantidadCobrar);
			intent.putExtra("imprimirComprobanteAuto",imprimirComprobanteAuto);
			// onActivityResult looks for request code 1 to recognise a charge result.
			cordova.startActivityForResult(this, intent, 1);

			return true;
		} catch (Exception e) {
			callbackContext.error(e.getMessage());
			return false;
		}
	}

	/**
	 * Cogemos resultado de cobro con dispositivo Braroto
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {     
	super.onActivityResult(requestCode, resultCode, data);
		
		try{	
			// Needs a data intent with a component set. Otherwise the exception is swallowed by
			// the catch below and no reply is sent.
			String nombreClaseDevuelta = data.getComponent().getClassName(); 
			String nombreClase = SaleActivity.class.getName(); 
			
			// Replies only when the request code is 1 and the returned component is SaleActivity.
			// RESULT_CANCELED sends an error and RESULT_OK sends "Cobrado", while any other result
			// code sends nothing.
			if(requestCode == 1  && resultCode == Activity.RESULT_CANCELED && nombreClaseDevuelta.equals(nombreClase)  ){
				mCallbackContext.error("texto Error");
			}    
			else if(requestCode == 1  && resultCode == Activity.RESULT_OK && nombreClaseDevuelta.equals(nombreClase) ){			
				mCallbackContext.success("Cobrado");				
			}
		}catch(Exception e){
		}
	}

	/**
	 * Imprime un texto con la impresora del dispositivo Braroto
	 */
	private boolean imprimirTicket(CallbackContext callbackContext, String texto) {
		try {

			connectedDeviceService = ConnectedDeviceService.getInstance();

			this.cordova.setActivityResultCallback(this);

			Context currentContext = this.cordova.getActivity().getApplicationContext();
			// A new device printer is built for each call from the application context and
			// initialised before text is appended.
			Printer printer = new Printer(currentContext);

			printer.initPrinter();
			printer.setTypeface(Typeface.DEFAULT);

			// The whole text is printed at size 20, bold, left-aligned, in the default typeface.
			int textSize = 20;
			LineOptionEntity lineOptionEntity = new LineOptionEntity();
			lineOptionEntity.setBold(true);
			printer.appendStr(texto, textSize, Align.LEFT, lineOptionEntity);

			// Adapts the printer outcome to this call's Cordova callback. complete sends "Impreso"
			// and error sends the error's message.
			iPrintListener = new IPrintListener() {
				@Override
				public void complete(PrintResult success) {
					callbackContext.success("Impreso");
				}
				@Override
				public void error(PrintError printError) {
					callbackContext.error(printError.getMessage());
				}
			};

			// Status 0 counts as success. Any other status, for example 5, reports "Error de
			// impresion: 5".
			printer.startPrint(true, status -> {
				if (status == 0) iPrintListener.complete(new PrintResult());
				else iPrintListener.error(new PrintError("Error de impresion: " + status));
			});

			return true;
		} catch (Exception e) {
			callbackContext.error(e.getMessage());
			return false;
		}
	}

	/**
	 * Listener que registra los eventos del dispositivo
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
