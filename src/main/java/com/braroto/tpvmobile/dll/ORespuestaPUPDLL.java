package com.braroto.tpvmobile.dll;

import android.util.Log;

import com.braroto.tpvmobile.connection.ReadingType;
import com.braroto.tpvmobile.connection.ResultType;
import com.braroto.tpvmobile.connection.SignatureType;
import com.braroto.tpvmobile.connection.TransactionCurrency;
import com.braroto.tpvmobile.connection.TransactionResult;
import com.braroto.tpvmobile.connection.TransactionType;
import com.braroto.tpvmobile.connection.TransactionTypeReadingVO;
import com.braroto.tpvmobile.models.BitmapSerializable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ORespuestaPUPDLL {

	private static final String CHAR_SALTO_LINEA = "\n";
	
	private static final int TPVPC_PREPAGO_MANUAL = 28;
	private static final int TPVPC_PREPAGO_EFECTIVO_MANUAL = 30;
	private static final int TPVPC_CAJETIN_COMERCIO = 3;
	private static final int TPVPC_PREPAGO_EFECTIVO = 29;
	private static final int TPVPC_VENTA_EMV = 3;
	private static final int TPVPC_VENTA_CL_BANDA = 10;
	private static final int TPVPC_VENTA_CL = 9;
	private static final int TPVPC_DISP_EFECTIVO_BANDA = 34;
	private static final int TPVPC_DISP_EFECTIVO_EMV = 35;
	private static final int TPVPC_DISP_EFECTIVO_CL_BANDA = 36;
	private static final int TPVPC_DISP_EFECTIVO_CL_EMV = 37;
	private static final int TPVPC_DISP_EFECTIVO_MV_BANDA = 38;
	private static final int TPVPC_DISP_EFECTIVO_MV_EMV = 39;
	private static final int TPVPC_DISP_EFECTIVO_FALLBACK = 40;	
	private static final int TPVPC_DEVOLUCION_TARJETA_BANDA = 4;
	private static final int TPVPC_DEVOLUCION_TARJETA_CL_BANDA = 17;
	private static final int TPVPC_DEVOLUCION_TARJETA_CL_EMV = 18;
	private static final int TPVPC_DEVOLUCION_TARJETA_MV_BANDA = 19;
	private static final int TPVPC_DEVOLUCION_TARJETA_MV_EMV = 20;
	private static final int TPVPC_DEVOLUCION_TARJETA_EMV = 16;
	private static final int TPVPC_DEVOLUCION_MANUAL = 5;
	private static final int TPVPC_DEVOLUCION_REFERENCIA = 6;
	private static final int TPVPC_ANULACION = 0;
	private static final int TPVPC_PREAUTORIZACION_CONFIRMACION = 22;
	private static final int TPVPC_PREPAGO_TARJETA_BANDA = 23;
	private static final int TPVPC_PREPAGO_TARJETA_CL_BANDA = 24;
	private static final int TPVPC_PREPAGO_TARJETA_CL_EMV = 27;
	private static final int TPVPC_PREPAGO_TARJETA_EMV = 26;
	private static final int TPVPC_PREPAGO_TARJETA_FALLBACK = 25;
	private static final int TPVPC_PREPAGO_ANULACION = 31;
	private static final int TPVPC_PREPAGO_REEMBOLSO = 33;
	private static final int TPVPC_PREPAGO_CONSULTA_SALDO = 32;
	private static final int TPVPC_VENTA_BANDA = 2;
	private static final int TPVPC_CAJETIN_CLIENTE = 1;
	private static final int TPVPC_VENTA_MANUAL = 1;
	private static final int TPVPC_CIERRE_SESION = 21;
	private static final int TPVPC_CONSULTA_TOTALES = 14;
	
	private static final Map<Integer,TransactionTypeReadingVO> mapIndTipoVentaTipoTransaccion;
	
	static {
		mapIndTipoVentaTipoTransaccion = new HashMap<Integer,TransactionTypeReadingVO>();
		
		mapIndTipoVentaTipoTransaccion.put(
				TPVPC_VENTA_MANUAL, 
				new TransactionTypeReadingVO(TransactionType.SALE, ReadingType.MANUAL)
				);
		mapIndTipoVentaTipoTransaccion.put(
				TPVPC_VENTA_BANDA, 
				new TransactionTypeReadingVO(TransactionType.SALE, ReadingType.MAGSTRIPE)
				);
		mapIndTipoVentaTipoTransaccion.put(
				TPVPC_VENTA_EMV, 
				new TransactionTypeReadingVO(TransactionType.SALE, ReadingType.EMV)
				);
		mapIndTipoVentaTipoTransaccion.put(
				TPVPC_VENTA_CL_BANDA, 
				new TransactionTypeReadingVO(TransactionType.SALE, ReadingType.CONTACTLESS_MAGSTRIPE)
				);
		mapIndTipoVentaTipoTransaccion.put(
				TPVPC_VENTA_CL, 
				new TransactionTypeReadingVO(TransactionType.SALE, ReadingType.CONTACTLESS_EMV)
				);
		mapIndTipoVentaTipoTransaccion.put(
				TPVPC_DEVOLUCION_TARJETA_BANDA, 
				new TransactionTypeReadingVO(TransactionType.REFUND, ReadingType.MAGSTRIPE)
				);
		mapIndTipoVentaTipoTransaccion.put(
				TPVPC_DEVOLUCION_MANUAL, 
				new TransactionTypeReadingVO(TransactionType.REFUND, ReadingType.MANUAL)
				);
		mapIndTipoVentaTipoTransaccion.put(
				TPVPC_DEVOLUCION_REFERENCIA, 
				new TransactionTypeReadingVO(TransactionType.REFUND, ReadingType.NONE)
				);
		mapIndTipoVentaTipoTransaccion.put(
				TPVPC_ANULACION, 
				new TransactionTypeReadingVO(TransactionType.REVERSAL, ReadingType.NONE)
				);
		mapIndTipoVentaTipoTransaccion.put(
				TPVPC_CONSULTA_TOTALES, 
				new TransactionTypeReadingVO(TransactionType.QUERY, ReadingType.NONE)
				);
		mapIndTipoVentaTipoTransaccion.put(
				TPVPC_DEVOLUCION_TARJETA_EMV, 
				new TransactionTypeReadingVO(TransactionType.REFUND, ReadingType.EMV)
				);
		mapIndTipoVentaTipoTransaccion.put(
				TPVPC_DEVOLUCION_TARJETA_CL_BANDA, 
				new TransactionTypeReadingVO(TransactionType.REFUND, ReadingType.CONTACTLESS_MAGSTRIPE)
				);
		mapIndTipoVentaTipoTransaccion.put(
				TPVPC_DEVOLUCION_TARJETA_CL_EMV, 
				new TransactionTypeReadingVO(TransactionType.REFUND, ReadingType.CONTACTLESS_EMV)
				);
		mapIndTipoVentaTipoTransaccion.put(
				TPVPC_DEVOLUCION_TARJETA_MV_BANDA, 
				new TransactionTypeReadingVO(TransactionType.REFUND, ReadingType.MOBILE_MAGSTRIPE)
				);
		mapIndTipoVentaTipoTransaccion.put(
				TPVPC_DEVOLUCION_TARJETA_MV_EMV, 
				new TransactionTypeReadingVO(TransactionType.REFUND, ReadingType.MOBILE_EMV)
				);
		mapIndTipoVentaTipoTransaccion.put(
				TPVPC_CIERRE_SESION, 
				new TransactionTypeReadingVO(TransactionType.CLOSE_SESSION, ReadingType.NONE)
				);
		mapIndTipoVentaTipoTransaccion.put(
				TPVPC_PREAUTORIZACION_CONFIRMACION, 
				new TransactionTypeReadingVO(TransactionType.PREAUTHORIZATION_CONFIRMATION, ReadingType.NONE)
				);
		mapIndTipoVentaTipoTransaccion.put(
				TPVPC_PREPAGO_TARJETA_BANDA, 
				new TransactionTypeReadingVO(TransactionType.PREPAID_RECHARGE, ReadingType.MAGSTRIPE)
				);
		mapIndTipoVentaTipoTransaccion.put(
				TPVPC_PREPAGO_TARJETA_CL_BANDA, 
				new TransactionTypeReadingVO(TransactionType.PREPAID_RECHARGE, ReadingType.CONTACTLESS_MAGSTRIPE)
				);
		mapIndTipoVentaTipoTransaccion.put(
				TPVPC_PREPAGO_TARJETA_FALLBACK, 
				new TransactionTypeReadingVO(TransactionType.PREPAID_RECHARGE, ReadingType.FALLBACK)
				);
		mapIndTipoVentaTipoTransaccion.put(
				TPVPC_PREPAGO_TARJETA_EMV, 
				new TransactionTypeReadingVO(TransactionType.PREPAID_RECHARGE, ReadingType.EMV)
				);
		mapIndTipoVentaTipoTransaccion.put(
				TPVPC_PREPAGO_TARJETA_CL_EMV, 
				new TransactionTypeReadingVO(TransactionType.PREPAID_RECHARGE, ReadingType.CONTACTLESS_EMV)
				);
		mapIndTipoVentaTipoTransaccion.put(
				TPVPC_PREPAGO_MANUAL, 
				new TransactionTypeReadingVO(TransactionType.PREPAID_RECHARGE, ReadingType.MANUAL)
				);
		mapIndTipoVentaTipoTransaccion.put(
				TPVPC_PREPAGO_EFECTIVO, 
				new TransactionTypeReadingVO(TransactionType.PREPAID_RECHARGE, ReadingType.NONE)
				);
		mapIndTipoVentaTipoTransaccion.put(
				TPVPC_PREPAGO_EFECTIVO_MANUAL, 
				new TransactionTypeReadingVO(TransactionType.PREPAID_RECHARGE, ReadingType.NONE)
				);
		mapIndTipoVentaTipoTransaccion.put(
				TPVPC_PREPAGO_ANULACION, 
				new TransactionTypeReadingVO(TransactionType.PREPAID_REVERSAL, ReadingType.NONE)
				);
		mapIndTipoVentaTipoTransaccion.put(
				TPVPC_PREPAGO_CONSULTA_SALDO, 
				new TransactionTypeReadingVO(TransactionType.PREPAID_CHECK_BALANCE, ReadingType.NONE)
				);
		mapIndTipoVentaTipoTransaccion.put(
				TPVPC_PREPAGO_REEMBOLSO, 
				new TransactionTypeReadingVO(TransactionType.PREPAID_REIMBURSMENT, ReadingType.NONE)
				);
		mapIndTipoVentaTipoTransaccion.put(
				TPVPC_DISP_EFECTIVO_BANDA, 
				new TransactionTypeReadingVO(TransactionType.CASH_WITHDRAW, ReadingType.MAGSTRIPE)
				);
		mapIndTipoVentaTipoTransaccion.put(
				TPVPC_DISP_EFECTIVO_EMV, 
				new TransactionTypeReadingVO(TransactionType.CASH_WITHDRAW, ReadingType.EMV)
				);
		mapIndTipoVentaTipoTransaccion.put(
				TPVPC_DISP_EFECTIVO_CL_BANDA, 
				new TransactionTypeReadingVO(TransactionType.CASH_WITHDRAW, ReadingType.CONTACTLESS_MAGSTRIPE)
				);
		mapIndTipoVentaTipoTransaccion.put(
				TPVPC_DISP_EFECTIVO_CL_EMV, 
				new TransactionTypeReadingVO(TransactionType.CASH_WITHDRAW, ReadingType.CONTACTLESS_EMV)
				);
		mapIndTipoVentaTipoTransaccion.put(
				TPVPC_DISP_EFECTIVO_MV_BANDA, 
				new TransactionTypeReadingVO(TransactionType.CASH_WITHDRAW, ReadingType.MOBILE_MAGSTRIPE)
				);
		mapIndTipoVentaTipoTransaccion.put(
				TPVPC_DISP_EFECTIVO_MV_EMV, 
				new TransactionTypeReadingVO(TransactionType.CASH_WITHDRAW, ReadingType.MOBILE_EMV)
				);
		mapIndTipoVentaTipoTransaccion.put(
				TPVPC_DISP_EFECTIVO_FALLBACK, 
				new TransactionTypeReadingVO(TransactionType.CASH_WITHDRAW, ReadingType.FALLBACK)
				);
		
	}
	
	private String strMensPantalla;
	private String strDatosImpresora;
	private String strNumSeriePP;
	private String strVentaEtiquetaApp;
	private String strVentaAID;
	private String strVentaNombreTitular;
	private int inVentaTipoFirma;
	private int inFormaDePago = -1;
	private String strBin;
	private String strDatosPantalla;
	private int error = 0;
	private boolean result;
	private boolean duplicate;
	private BitmapSerializable signature;
	
	public ORespuestaPUPDLL(){
		clear();
	}

	public ORespuestaPUPDLL(String strMensPantalla, String strDatosPantalla, String strDatosImpresora,
			String strNumSeriePP, String strVentaEtiquetaApp,
			String strVentaAID, String strVentaNombreTitular,
			String strVentaTipoFirma, String strFormaDePago, boolean result) {
		this.result = result;
		this.strMensPantalla = strMensPantalla;
		this.strDatosImpresora = strDatosImpresora;
		this.strNumSeriePP = strNumSeriePP;
		this.strVentaEtiquetaApp = strVentaEtiquetaApp;
		this.strVentaAID = strVentaAID;
		this.strVentaNombreTitular = strVentaNombreTitular;
		this.inVentaTipoFirma = Integer.parseInt(strVentaTipoFirma);
		this.inFormaDePago = Integer.parseInt(strFormaDePago);
		this.strDatosPantalla = strDatosPantalla;
		this.error = 0;
	}
	
	public ORespuestaPUPDLL(String strMensPantalla, String strDatosImpresora,
			String strNumSeriePP, String strVentaEtiquetaApp,
			String strVentaAID, String strVentaNombreTitular,
			String strVentaTipoFirma, String strFormaDePago, boolean result) {
		this.result = result;
		this.strMensPantalla = strMensPantalla;
		this.strDatosImpresora = strDatosImpresora;
		this.strNumSeriePP = strNumSeriePP;
		this.strVentaEtiquetaApp = strVentaEtiquetaApp;
		this.strVentaAID = strVentaAID;
		this.strVentaNombreTitular = strVentaNombreTitular;
		this.inVentaTipoFirma = Integer.parseInt(strVentaTipoFirma);
		this.inFormaDePago = Integer.parseInt(strFormaDePago);
		this.error = 0;
	}
	
	public ORespuestaPUPDLL(String strMensPantalla, String strDatosImpresora,
			String strNumSeriePP, String strVentaTipoFirma, boolean result) {
		this.result = result;
		this.strMensPantalla = strMensPantalla;
		this.strDatosImpresora = strDatosImpresora;
		this.strNumSeriePP = strNumSeriePP;
		this.error = 0;
		try{
			this.inVentaTipoFirma = Integer.parseInt(strVentaTipoFirma);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public ORespuestaPUPDLL(String strMensPantalla, String strDatosImpresora,
			String strNumSeriePP, boolean result) {
		this.result = result;
		this.strMensPantalla = strMensPantalla;
		this.strDatosImpresora = strDatosImpresora;
		this.strNumSeriePP = strNumSeriePP;
		this.error = 0;
	}
	
	public ORespuestaPUPDLL(String strMensPantalla, String strDatosImpresora,
			 boolean result) {
		this.result = result;
		this.strMensPantalla = strMensPantalla;
		this.strDatosImpresora = strDatosImpresora;
		this.strNumSeriePP = "";
		this.error = 0;
	}

	/**
	 * @return the strMensPantalla
	 */
	public String getStrMensPantalla() {
		return strMensPantalla;
	}

	/**
	 * @param strMensPantalla the strMensPantalla to set
	 */
	public void setStrMensPantalla(String strMensPantalla) {
		this.strMensPantalla = strMensPantalla;
	}

	/**
	 * @return the strDatosImpresora
	 */
	public String getStrDatosImpresora() {
		return strDatosImpresora;
	}

	/**
	 * @param strDatosImpresora the strDatosImpresora to set
	 */
	public void setStrDatosImpresora(String strDatosImpresora) {
		this.strDatosImpresora = strDatosImpresora;
	}

	/**
	 * @return the strNumSeriePP
	 */
	public String getStrNumSeriePP() {
		return strNumSeriePP;
	}

	/**
	 * @param strNumSeriePP the strNumSeriePP to set
	 */
	public void setStrNumSeriePP(String strNumSeriePP) {
		this.strNumSeriePP = strNumSeriePP;
	}

	/**
	 * @return the strVentaEtiquetaApp
	 */
	public String getStrVentaEtiquetaApp() {
		return strVentaEtiquetaApp;
	}

	/**
	 * @param strVentaEtiquetaApp the strVentaEtiquetaApp to set
	 */
	public void setStrVentaEtiquetaApp(String strVentaEtiquetaApp) {
		this.strVentaEtiquetaApp = strVentaEtiquetaApp;
	}

	/**
	 * @return the strVentaAID
	 */
	public String getStrVentaAID() {
		return strVentaAID;
	}

	/**
	 * @param strVentaAID the strVentaAID to set
	 */
	public void setStrVentarAID(String strVentaAID) {
		this.strVentaAID = strVentaAID;
	}

	/**
	 * @return the strVentaNombreTitular
	 */
	public String getStrVentaNombreTitular() {
		return strVentaNombreTitular;
	}

	/**
	 * @param strVentaNombreTitular the strVentaNombreTitular to set
	 */
	public void setStrVentaNombreTitular(String strVentaNombreTitular) {
		this.strVentaNombreTitular = strVentaNombreTitular;
	}
	
	/**
	 * @param strVentaAID the strVentaAID to set
	 */
	public void setStrVentaAID(String strVentaAID) {
		this.strVentaAID = strVentaAID;
	}

	/**
	 * @return the inVentaTipoFirma
	 */
	public int getInVentaTipoFirma() {
		return inVentaTipoFirma;
	}

	/**
	 * @param inVentaTipoFirma the inVentaTipoFirma to set
	 */
	public void setInVentaTipoFirma(int inVentaTipoFirma) {
		this.inVentaTipoFirma = inVentaTipoFirma;
	}

	/**
	 * @return the inFormaDePago
	 */
	public int getInFormaDePago() {
		return inFormaDePago;
	}

	/**
	 * @param inFormaDePago the inFormaDePago to set
	 */
	public void setInFormaDePago(int inFormaDePago) {
		this.inFormaDePago = inFormaDePago;
	}
	
	

	/**
	 * @return the strBin
	 */
	public String getStrBin() {
		return strBin;
	}

	/**
	 * @param strBin the strBin to set
	 */
	public void setStrBin(String strBin) {
		this.strBin = strBin;
	}

	/**
	 * @return the result
	 */
	public boolean getResult() {
		return result;
	}

	/**
	 * @param result the result to set
	 */
	public void setResult(boolean result) {
		this.result = result;
	}

	/**
	 * @return the error
	 */
	public int getError() {
		return error;
	}

	/**
	 * @param error the error to set
	 */
	public void setError(int error) {
		this.error = error;
	}

	/**
	 * @return the duplicate
	 */
	public boolean isDuplicate() {
		return duplicate;
	}
	
	/**
	 * @param duplicate the duplicate to set
	 */
	public void setDuplicate(boolean duplicate) {
		this.duplicate = duplicate;
	}
	
	/**
	 * @return the signature
	 */
	public BitmapSerializable getSignature() {
		return signature;
	}

	/**
	 * @param signature the signature to set
	 */
	public void setSignature(BitmapSerializable signature) {
		this.signature = signature;
	}
	
	public void clear(){
		strMensPantalla= "";
		strDatosImpresora= "";
		strNumSeriePP= "";
		strVentaEtiquetaApp= "";
		strVentaAID= "";
		strVentaNombreTitular= "";
		inVentaTipoFirma = 0;
		inFormaDePago= -1;
		strBin= "";
		result = false;
		error=0;
	}
	
	public TransactionResult getTransactionResult(){
		DatosComercioDll datosComercioDLL = AccesoDLL.obtenerDatosComercioDll();
		TransactionResult transactionResult = new TransactionResult();
		if(this.result){
			transactionResult.setResult(ResultType.ACCEPTED);
		}else{
			transactionResult.setResult(ResultType.DENIED);
		}
		
		setTransactionResultSignatureType(transactionResult);
		setTransactionResultTypeAndReadingType(transactionResult);
		setTransactionTypeIfDuplicate(transactionResult);
		transactionResult.setDuplicate(duplicate);
		transactionResult.setDatetime(new Date());//Fecha y hora actuales
		transactionResult.setCurrency(TransactionCurrency.EUR);
		transactionResult.setCardAID(strVentaAID);
		transactionResult.setCardAIDLabel(strVentaEtiquetaApp);
		transactionResult.setCardCardholderName(strVentaNombreTitular);
		transactionResult.setAuthorizedCenter(datosComercioDLL.getStrCentAutorizado());
		transactionResult.setMerchantName(datosComercioDLL.getStrNombreComercio());
		transactionResult.setMerchantNumber(datosComercioDLL.getStrNumComercio());
		transactionResult.setRawScreenData(strMensPantalla);
		transactionResult.setExtraScreenData(strDatosPantalla);
		//Se eliminan los caracteres de control del voucher
		//(un voucher nulo queda como cadena vacía).
		strDatosImpresora = replaceUnicodeChars(strDatosImpresora);
		transactionResult.setRawResponse(strDatosImpresora);
		String reference = getRefOrAuthDigits(strDatosImpresora, "REF:", 12);
		transactionResult.setReference(reference);
		String code = getRefOrAuthDigits(strDatosImpresora, "AUT:", 7);
		transactionResult.setAuthorizationCode(code);
		TransactionType type = transactionResult.getType();
		if(type == null){
			//Sin tipo conocido se considera consulta
			type = TransactionType.QUERY;
			transactionResult.setType(type);
		}
		setTransactionResultAmount(transactionResult,type);
		return transactionResult;
	}
	
	private void setTransactionResultSignatureType(TransactionResult transactionResult) {
		switch (inVentaTipoFirma) {
		case 1:
			transactionResult.setSignatureType(SignatureType.REQUEST_SIGNATURE_CLIENT);
			break;
		case 3:
			transactionResult.setSignatureType(SignatureType.REQUEST_SIGNATURE_MERCHANT);
			break;
		default:
			transactionResult.setSignatureType(SignatureType.NO_SIGNATURE);
			break;
		}
	}

	private void setTransactionResultTypeAndReadingType(TransactionResult transactionResult) {
		TransactionTypeReadingVO transactionTypeReadingVO = mapIndTipoVentaTipoTransaccion.get(inFormaDePago);
		if(transactionTypeReadingVO != null){
			transactionResult.setType(transactionTypeReadingVO.getTransactionType());
			transactionResult.setReadingType(transactionTypeReadingVO.getReadingType());
		}
	}
	
	private void setTransactionTypeIfDuplicate(TransactionResult transactionResult) {
		if(strDatosImpresora == null) strDatosImpresora = "";
		if(duplicate && strDatosImpresora.contains("DUP.DEVOLUC. ")){
			transactionResult.setType(TransactionType.REFUND);
		}else if(duplicate && strDatosImpresora.contains("DUP.DEVOLUCION AUTORIZACION")){
			transactionResult.setType(TransactionType.REFUND);
		}else if(duplicate && strDatosImpresora.contains("DUP.DEVOLUCION CONFIRMACION")){
			transactionResult.setType(TransactionType.REFUND);
		}else if(duplicate && strDatosImpresora.contains("DUP.AN.VENTA")){
			transactionResult.setType(TransactionType.REVERSAL);
		}else if(duplicate && strDatosImpresora.contains("DUP. ANULACION AUTORIZACION")){
			transactionResult.setType(TransactionType.REVERSAL);
		}else if(duplicate && strDatosImpresora.contains("DUP. ANULACION CONFIRMACION")){
			transactionResult.setType(TransactionType.REVERSAL);
		}else if(duplicate){
			transactionResult.setType(TransactionType.DUPLICATE);
		}
	}
	
	private void setTransactionResultAmount(TransactionResult transactionResult, TransactionType type) {
		if((TransactionType.REVERSAL.equals(type) || TransactionType.REFUND.equals(type) || 
				TransactionType.SALE.equals(type) || TransactionType.PREAUTHORIZATION_CONFIRMATION.equals(type) || 
				TransactionType.CASH_WITHDRAW.equals(type) || TransactionType.PREPAID_RECHARGE.equals(type) ||
				TransactionType.PREPAID_REIMBURSMENT.equals(type) || TransactionType.PREPAID_REVERSAL.equals(type))
				&& transactionResult.getRawResponse() != null && !transactionResult.getRawResponse().isEmpty()){

			try{
				BigDecimal amount = getAmount(transactionResult.getRawResponse(), "EUR", 10);
				transactionResult.setAmount(amount);
			} catch (Exception e) {
				Log.e("ORespuestaPUPDLL","Error getting amount",e);
			}
		}
	}

	public static String getRefOrAuthDigits(String voucherInfo, String amountKey, int amountLength){
		String refOrAutDigits = "";
		if(voucherInfo.contains(amountKey)){
			int index = voucherInfo.indexOf(amountKey);
			
			int fullAmountLength = amountLength;
			if("REF:".equals(amountKey) && voucherInfo.charAt(amountKey.length()+index+amountLength) != '\n'){
				fullAmountLength+=2;
			}
			int startIndex = index + amountKey.length();
			int endIndex = index + amountKey.length() + fullAmountLength;
			refOrAutDigits = voucherInfo.substring(startIndex, endIndex);
			refOrAutDigits = refOrAutDigits.trim();
		}
	    
	    
	    return refOrAutDigits;
	}
	
	public static BigDecimal getAmount(String voucherInfo, String amountKey, int amountLength){
		String preamount = "0";
		if(dataContainsKey(voucherInfo, amountKey)){
			int initialPosition = getInitialPosition(voucherInfo, amountKey);
			int startIndex = initialPosition - amountLength;
			preamount = voucherInfo.substring(startIndex, initialPosition);
			preamount = preamount.trim();
			preamount = preamount.replace("*", "").replace(",", "").replace(".", "");
		}
		
		BigDecimal amount = new BigDecimal(preamount);
		amount = amount.divide(new BigDecimal(100), 2, RoundingMode.HALF_EVEN);
		return amount;
	}
	
	private static boolean dataContainsKey(String voucherInfo, String amountKey){
		return voucherInfo.contains(amountKey+CHAR_SALTO_LINEA) ||
				voucherInfo.contains(amountKey+" "+CHAR_SALTO_LINEA) ||
				voucherInfo.endsWith(amountKey+" ") || 
				voucherInfo.endsWith(amountKey);
	}
	
	private static int getInitialPosition(String voucherInfo, String amountKey){
		int initialPosition = 0;
		if(voucherInfo.contains(amountKey+" "+CHAR_SALTO_LINEA)){
			initialPosition = voucherInfo.lastIndexOf(amountKey+" "+CHAR_SALTO_LINEA);
			
		}else if(voucherInfo.contains(amountKey+CHAR_SALTO_LINEA)){
			initialPosition =  voucherInfo.lastIndexOf(amountKey+CHAR_SALTO_LINEA);
		
		}else{
			if(voucherInfo.endsWith(amountKey+" ")){
				initialPosition = voucherInfo.length()-(amountKey+" ").length();
			}else{
				initialPosition = voucherInfo.length()-amountKey.length();
			}
		}
		return initialPosition;
	}
	
	private static String replaceUnicodeChars(String original){
		if(original == null){
			return "";
		}
		String replaced = original.replace("\u0011", "");
		replaced = replaced.replace("\u00180", "");
		replaced = replaced.replace("\u00181", "");
		replaced = replaced.replace("\u00182", "");
		replaced = replaced.replace("\u000FC\u000E", "");
		replaced = replaced.replace("\u000FE\u000E", "");
		replaced = replaced.replace("\u000FB\u000E", "");
		replaced = replaced.replace("\u000FA\u000E", "");
		replaced = replaced.replace("\u000FL\u000E", "");
		replaced = replaced.replace("\f","");
		replaced = replaced.replace("\u001bSC","");
		replaced = replaced.replace("\u001bH","");
		replaced = replaced.replace("\u001bL","");
		replaced = replaced.replace("\u001c","");
		replaced = replaced.replace("\r","");
		replaced = replaced.replace("\n\n\n\n","\n\n");
		return replaced;
	}
	
}
