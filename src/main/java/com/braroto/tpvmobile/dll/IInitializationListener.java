/*
 * Abstract callback that receives phase codes; the constants run from 20 to 240 in steps of 20.
 */
package com.braroto.tpvmobile.dll;

public abstract class IInitializationListener {

    public static final int INICIALIZAR_DLL_COMPLETA = 20;
    public static final int INICIALIZAR_PCOM = 40;
    public static final int IN_LANZA_TELECARGA = 60;
    public static final int TELECARGA_PROTOCOLO_FTP = 80;
    public static final int PPSZ_GET_FILE_LIST = 100;
    public static final int IN_GUARDAR_MEMORIAS_TELECARGA = 120;
    public static final int IN_PARAMETROS_PCOM = 140;
    public static final int IN_CARGA_CLAVES_PINONLINE = 160;
    public static final int HOST_ON = 180;
    public static final int IN_ENVIAR_MENSAJE = 200;
    public static final int IN_ENVIAR_PCOM = 220;
    public static final int IN_GRABAR_CLAVES_PINONLINE = 240;

    /**
     * Subclasses must implement both methods; each receives one of the phase codes above.
     */
    public abstract void inicioDeFase(int fase);

    public abstract void finalDeFase(int fase);
}
