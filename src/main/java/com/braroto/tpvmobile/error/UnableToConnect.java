/*
 * Describes a failed connection attempt for a device, with an error code, a timeout flag and a
 * stored configuration. Unlike ErrorConfig, these fields are filled through setters after
 * construction. Until they are set, errorCode is 0, forTimeout is false and wrongConfig is null.
 */
package com.braroto.tpvmobile.error;

import com.braroto.tpvmobile.Device;
import com.braroto.tpvmobile.config.DeviceConfig;

public class UnableToConnect extends ErrorInfo {

    /**
     * Values from 8 upward are each a single power of two, while 3, 5 and 10 are not, so only some
     * codes could be combined bitwise. setErrorCode stores whatever int it is given.
     */
    public static final int TARJETA_ANULADA = 2;
    public static final int SIN_CONEXION_RED = 3;
    public static final int TARJETA_RETIRADA_ANULADA = 4;
    public static final int SIN_CONEXION_BLUETOOTH = 5;
    public static final int PINPAD_CANCELADO = 10;
    public static final int ERROR_PARAMETROS = 32;
    public static final int ERROR_TIMEOUT = 64;
    public static final int ERROR_COMM = 128;
    public static final int USUARIO_CANCELADO = 8;
    public static final int ERROR_COMUNICACION = 256;
    public static final int PINPAD_ERROR = 512;
    public static final int ERROR_TIMEOUT_USUARIO = 1024;
    public static final int TELECARGA_KO = 2048;
    public static final int AVISO = 16384;
    public static final int PISTA_CIFR = 262144;
    public static final int PIN_ONLINE_KO = 32768;
    public static final int TERMINAL_SIN_CLAVES = 8192;

    private boolean forTimeout;
    private int errorCode;

    private DeviceConfig wrongConfig;

    public UnableToConnect(Device device){
        super(device);
    }


    public DeviceConfig getWrongConfig() {
        return wrongConfig;
    }

    public void setWrongConfig(DeviceConfig wrongConfig) {
        this.wrongConfig = wrongConfig;
    }

    public boolean isForTimeout() {
        return forTimeout;
    }

    public void setForTimeout(boolean forTimeout) {
        this.forTimeout = forTimeout;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
