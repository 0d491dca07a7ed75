/*
 * Cordova entry point for the built-in serial printer, where execute dispatches on the action
 * name. "greet" answers at once. "printComanda" and "checkStatus" hand the callback to a Runnable
 * on the activity's UI thread, and execute returns true straight away, so JavaScript gets its
 * result later through the same CallbackContext. Printing parses the JSON argument into a Comanda
 * and connects on port "TTYMT2:9600". It then prints the header text and one line per item, cut to
 * width, and ends with blank line feeds.
 */
package es.eltezo.plugins.Printer;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.cydalin.CydaLin;

import es.eltezo.plugins.Printer.Models.Comanda;
import es.eltezo.plugins.Printer.Models.LineaComanda;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Plugins para tpv Ofi
 */
public class ZqprinterPlugin extends CordovaPlugin {

	/**
	 * Number of characters per printed item line. Longer lines are cut at this width.
	 */
	private final static int MAX_CHAR = 32;

	@Override
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

		// Returning true tells Cordova the action was handled. Returning false for an unknown name
		// lets Cordova report an invalid action to JavaScript.
		if (action.equals("greet")) {

			String name = args.getString(0);
			String message = "Hello, " + name;
			
			callbackContext.success(message);
			
			return true;

		} else if (action.equals("printComanda")) {		   
			Log.v("ZQSDK", CydaLin.SDK_GetVersion());
		   // Read before the Runnable is posted, so a missing argument throws JSONException out of
		   // execute and no print is started.
		   final String dataprint = args.getString(0);

		   //se ejecuta en el hilo de la activity
		   this.cordova.getActivity().runOnUiThread(
			   new Runnable() {
				   public void run() {	
                       ImprimeComanda(dataprint, callbackContext);
				   }
			   }
		   );

		   return true;
		} else if (action.equals("checkStatus")) {		   
			Log.v("ZQSDK", CydaLin.SDK_GetVersion());

		   //se ejecuta en el hilo de la activity
		   this.cordova.getActivity().runOnUiThread(
			   new Runnable() {
				   public void run() {	
                       CheckStatus(callbackContext);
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
	 * Comprueba el estado de la impresora
	 */
	private boolean CheckStatus(CallbackContext callbackContext) {
		try {
	        Context context = this.cordova.getActivity().getApplicationContext();
			CydaLin cydaLin = new CydaLin();    		
			// Connection and status calls both return 0 on success. Status is queried only when
			// the connection worked, so a non-zero result from either call ends in the same error
			// message.
			int hResult = cydaLin.Prn_Connect("TTYMT2:9600",context);
			if (hResult == 0) hResult = cydaLin.Prn_Status();
	
			if (hResult == 0){
				// success(int) sends the number 0 back to JavaScript.
				callbackContext.success(hResult);
			}else{
				callbackContext.error("Error de comunicación con la impresora integrada");
			}

			return true;
		} catch (UnsatisfiedLinkError e) {
			callbackContext.error(e.getMessage());
			return false;
		}
	}

	/**
	 * Imprime la comanda
	 */
	private boolean ImprimeComanda(String data, CallbackContext callbackContext){ 
		String stringImpresion = "";
		try {
	        Context context = this.cordova.getActivity().getApplicationContext();
	        
			Comanda comanda = new Gson().fromJson(data, Comanda.class); 
	
			CydaLin cydaLin = new CydaLin();		
			Log.d("ZQPRINTER", "------------    despues del new --------------");
	
			// The character set is selected before the connection is opened.
			cydaLin.Prn_SetInterCharacterSet(2);
			Log.d("ZQPRINTER", "------------    despues del Prn_SetInterCharacterSet --------------");
					
			int hResult = cydaLin.Prn_Connect("TTYMT2:9600", context);
			Log.d("ZQPRINTER", "------------    despues del connect:" + hResult+ " --------------");
			// When the connection fails, the method returns with the error and nothing is printed.
			if (hResult != 0) {
				callbackContext.error("Error de comunicación con la impresora integrada");
				return false;
			}
			cydaLin.Prn_LineFeed(1);

			// The header prints as one multi-line block, using the text built by
			// Cabecera.toString.
			cydaLin.Prn_PrintText(comanda.getCabecera().toString(), 0, 0, 0);
			cydaLin.Prn_LineFeed(1); //salto de linea
			int cantidad = 0;
			if(comanda.getLineas() != null){
				for (LineaComanda linea : comanda.getLineas()){
					Log.d("COMANDAS", linea.getDescripcion());
	
					//recortar el texto y agregar una línea por cada registro
					stringImpresion = String.format("%1$3s", linea.getUnidades()) + " " + linea.getDescripcion();
					// Clamped to the string length so substring never reaches past the end of a
					// short line.
					cantidad = (stringImpresion.length() < MAX_CHAR) ? stringImpresion.length() : MAX_CHAR;
					cydaLin.Prn_PrintText(stringImpresion.substring(0, cantidad), 0, 1   , 0);
					cydaLin.Prn_LineFeed(1);
				}
			}
	
			cydaLin.Prn_LineFeed(4); //salto de linea
			
			// Success is sent once the print calls have returned. No status is read back from the
			// printer before this reply.
			callbackContext.success("Impresion correcta");
			Log.d("TEST","Probando");
			return true;
		} catch (UnsatisfiedLinkError e) {
            callbackContext.error(e.getMessage());
			return false;
		}
		
	}
}
