/*
 * Declares the payment operations that AccesoDLL implements as native methods, so callers can
 * depend on this interface instead of the native class. Each call returns an ORespuestaPUPDLL.
 */
package com.braroto.tpvmobile.dll;

public interface IAccesoDLL {

    /**
     * Receives an IInitializationListener whose constants name the phase codes.
     */
    ORespuestaPUPDLL iniciarDLLCompleta(IInitializationListener progressListener);

    ORespuestaPUPDLL ventaDLL(String parametros);

    /**
     * The "Respaldo" variants take the same arguments as their counterparts: the return takes
     * parameters, ticket columns and tokens.
     */
    ORespuestaPUPDLL devolucionDLLRespaldo(String parametros, String columnasTicket, String tokens);

    ORespuestaPUPDLL devolucionSeguraDLLRespaldo(String parametros, String columnasTicket, String tokens);

    ORespuestaPUPDLL disposicionEfectivo(String parametros);

    ORespuestaPUPDLL anulacionDLL(String parametros);

    ORespuestaPUPDLL anulacionDLLRespaldo(String parametros);

    /**
     * Takes the parameters, five reference strings, a concept, two option strings and an amount as
     * text, plus two single-character codes.
     */
    ORespuestaPUPDLL pagoDeRecibosDLL(String parametros, String ref1, String ref2, String ref3, String ref4, String ref5, String concepto, String opciones1, String opciones2, String importe, char transaccion, char referenceType);

    ORespuestaPUPDLL duplicadoDLL(String parametros);

    ORespuestaPUPDLL duplicadoPorFechaDLL(String parametros, String parametrosSecundarios);

    ORespuestaPUPDLL consultaDateDLL(String parametros);

    /**
     * Operations without arguments pass nothing to the library.
     */
    ORespuestaPUPDLL cierreDeOperacionesDLL();

    ORespuestaPUPDLL consultaDayDLL();

    ORespuestaPUPDLL consultaDayDLLRespaldo();

    ORespuestaPUPDLL noContableDLL(String parametros);

    ORespuestaPUPDLL noContableConfDLL(String parametros, String parametrosSecundarios);

    ORespuestaPUPDLL detalleOperacionesDLL(String parametros, String parametrosSecundarios);

    ORespuestaPUPDLL prepagoDLL(String parametros);

    ORespuestaPUPDLL prepagoDLLEfectivo(String parametros);

    ORespuestaPUPDLL prepagoDLLAnulacion(String parametros);

    ORespuestaPUPDLL prepagoDLLReembolso();

    ORespuestaPUPDLL duplicadoDLLRespaldo(String parametros);

    ORespuestaPUPDLL prepagoDLLConsultaSaldo();

    ORespuestaPUPDLL devolucionDLL(String parametros, String columnasTicket, String tokens);

    ORespuestaPUPDLL ventaAPlazoDLL(String parametros, String parametrosSecundarios);

    /**
     * Also implemented natively by AccesoDLL, and declared last.
     */
    ORespuestaPUPDLL ventaDLLRespaldo(String parametros);
}
