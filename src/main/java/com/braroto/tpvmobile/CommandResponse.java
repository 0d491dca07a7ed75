/*
 * Wraps an ORespuestaPUPDLL so callers can treat it as a Response. Every getter, setter and
 * clear() forwards to the wrapped object, so this class holds no response data of its own; the
 * only thing it adds is passing the error code to the base class when it is built. Changes made
 * through any setter land in the wrapped object and are seen by anyone else holding it.
 */
package com.braroto.tpvmobile;

import com.braroto.tpvmobile.connection.TransactionResult;
import com.braroto.tpvmobile.dll.ORespuestaPUPDLL;
import com.braroto.tpvmobile.models.BitmapSerializable;

public class CommandResponse extends Response {

    /**
     * The single source of every value this class exposes; it is fixed at construction and never
     * replaced.
     */
    private final ORespuestaPUPDLL respuesta;

    public CommandResponse(ORespuestaPUPDLL respuesta) {
        // The error code handed to the base class is read once, here, while getError and setError
        // below always go to the wrapped object, so a later setError does not pass through this
        // constructor call.
        super(respuesta.getError());
        this.respuesta = respuesta;
    }

    public int getError() {
        return this.respuesta.getError();
    }

    public void setError(int inError) {
        this.respuesta.setError(inError);
    }

    public TransactionResult getTransactionResult() {
        return this.respuesta.getTransactionResult();
    }

    /**
     * Static helper that does not touch any instance; it forwards its three arguments to
     * ORespuestaPUPDLL.getRefOrAuthDigits and returns that result unchanged.
     */
    public static String getDigits(String data, String dataName, int digits) {
        return ORespuestaPUPDLL.getRefOrAuthDigits(data, dataName, digits);
    }

    public BitmapSerializable getSignature() {
        return this.respuesta.getSignature();
    }

    public void setSignature(BitmapSerializable signature) {
        this.respuesta.setSignature(signature);
    }

    public void clear() {
        this.respuesta.clear();
    }

    public String getStrMensPantalla() {
        return this.respuesta.getStrMensPantalla();
    }

    public void setStrMensPantalla(String inputValue) {
        this.respuesta.setStrMensPantalla(inputValue);
    }

    public String getStrDatosImpresora() {
        return this.respuesta.getStrDatosImpresora();
    }

    public void setStrDatosImpresora(String inputValue) {
        this.respuesta.setStrDatosImpresora(inputValue);
    }

    public String getStrNumSeriePP() {
        return this.respuesta.getStrNumSeriePP();
    }

    public void setStrNumSeriePP(String inputValue) {
        this.respuesta.setStrNumSeriePP(inputValue);
    }

    public String getStrVentaEtiquetaApp() {
        return this.respuesta.getStrVentaEtiquetaApp();
    }

    public void setStrVentaEtiquetaApp(String inputValue) {
        this.respuesta.setStrVentaEtiquetaApp(inputValue);
    }

    public String getStrVentaAID() {
        return this.respuesta.getStrVentaAID();
    }

    /**
     * This and setStrVentaAID further down both set the AID, each by calling the method of the
     * same name on the wrapped response.
     */
    public void setStrVentarAID(String strVentaAID) {
        this.respuesta.setStrVentarAID(strVentaAID);
    }

    public String getStrVentaNombreTitular() {
        return this.respuesta.getStrVentaNombreTitular();
    }

    public void setStrVentaNombreTitular(String inputValue) {
        this.respuesta.setStrVentaNombreTitular(inputValue);
    }

    public void setStrVentaAID(String inputValue) {
        this.respuesta.setStrVentaAID(inputValue);
    }

    public int getInVentaTipoFirma() {
        return this.respuesta.getInVentaTipoFirma();
    }

    public void setInVentaTipoFirma(int inputValue) {
        this.respuesta.setInVentaTipoFirma(inputValue);
    }

    public int getInFormaDePago() {
        return this.respuesta.getInFormaDePago();
    }

    public void setInFormaDePago(int inputValue) {
        this.respuesta.setInFormaDePago(inputValue);
    }

    public String getStrBin() {
        return this.respuesta.getStrBin();
    }

    public void setStrBin(String strBin) {
        this.respuesta.setStrBin(strBin);
    }

    public boolean getResult() {
        return this.respuesta.getResult();
    }

    public void setResult(boolean result) {
        this.respuesta.setResult(result);
    }

}
