/*
 * Mutable holder for four commerce strings, returned by AccesoDLL.obtenerDatosComercioDll, with a
 * getter and a setter for each field.
 */
package com.braroto.tpvmobile.dll;

public class DatosComercioDll {

    /**
     * The values are kept exactly as passed in; null is accepted because nothing checks the
     * values.
     */
    private String strNumComercio;
    private String strNombreComercio;
    private String strLocalidadComercio;
    private String strCentAutorizado;

    /**
     * Stores its arguments in order (number, name, locality, authorised centre) without validation
     * or copying.
     */
    public DatosComercioDll(String numComercio, String nombreComercio, String localidadComercio, String centAutorizado) {
        this.strNumComercio = numComercio;
        this.strNombreComercio = nombreComercio;
        this.strLocalidadComercio = localidadComercio;
        this.strCentAutorizado = centAutorizado;
    }

    public String getStrNumComercio() {
        return strNumComercio;
    }

    public void setStrNumComercio(String strNumComercio) {
        this.strNumComercio = strNumComercio;
    }

    public String getStrNombreComercio() {
        return strNombreComercio;
    }

    public void setStrNombreComercio(String strNombreComercio) {
        this.strNombreComercio = strNombreComercio;
    }

    public String getStrLocalidadComercio() {
        return strLocalidadComercio;
    }

    public void setStrLocalidadComercio(String strLocalidadComercio) {
        this.strLocalidadComercio = strLocalidadComercio;
    }

    public String getStrCentAutorizado() {
        return strCentAutorizado;
    }

    public void setStrCentAutorizado(String strCentAutorizado) {
        this.strCentAutorizado = strCentAutorizado;
    }

}
