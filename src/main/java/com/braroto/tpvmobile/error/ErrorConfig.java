/*
 * Carries a device error as a numeric status code, optionally with the device configuration
 * involved and the exception behind it. Four constructors cover each combination of configuration
 * and exception. The ones that omit either store null, so callers of getConf and getInnerException
 * must handle null. All fields are final, so an instance cannot change after construction.
 */
package com.braroto.tpvmobile.error;

import com.braroto.tpvmobile.Device;
import com.braroto.tpvmobile.config.DeviceConfig;

public class ErrorConfig extends ErrorInfo {

    private final DeviceConfig conf;
    /**
     * Boxed, but every constructor assigns it from an int, so the unboxing in getStatus never
     * meets null.
     */
    private final Integer status;

    private final Exception innerException;

    /**
     * Codes 1001 to 1003 sit apart from the pin pad range starting at 4096, and the constructors
     * accept any int, not only these constants.
     */
    public static final int ERROR_NO_EN_TELECARGA = 1001;
    public static final int ERROR_FALLO_COMM_PIN_PAD = 1002;
    public static final int ERROR_CONFIGURACION_DESSINCRONIZADA = 1003;

    /**
     * códigos de error relacionados con PinPad
     */
    public static final int ERROR_PINPAD                    = 4096;
    /**
     * The pin pad codes run one by one from the base 4096 up to 4108, so each is 4096 plus an
     * offset from 1 to 12.
     */
    public static final int ERROR_PINPAD_ACEPTAR            = 4097;
    public static final int ERROR_PINPAD_DENEGAR            = 4098;
    public static final int ERROR_PINPAD_COM_KO             = 4099;
    public static final int ERROR_PINPAD_NO_RCV             = 4100;
    public static final int ERROR_PINPAD_MSG_KO             = 4101;
    public static final int ERROR_PINPAD_LONG_KO            = 4102;
    public static final int ERROR_PINPAD_REINTENTOS         = 4103;
    public static final int ERROR_PINPAD_CANCELAR           = 4104;
    public static final int ERROR_PINPAD_TIMEOUT            = 4105;
    public static final int ERROR_PINPAD_NO_KEYS            = 4106;
    public static final int ERROR_PINPAD_PISTA_CIFR         = 4107;
    public static final int ERROR_PINPAD_SIN_INI            = 4108;

    public ErrorConfig(Device device, int status, DeviceConfig conf, Exception e){
        super(device);
        this.status = status;
        this.conf = conf;
        innerException = e;
    }

    public ErrorConfig(Device device, int errorVam, Exception e){
        super(device);
        this.status = errorVam;
        this.conf = null;
        innerException = e;
    }

    public ErrorConfig(Device device, int errorVam, DeviceConfig conf){
        super(device);
        this.status = errorVam;
        this.conf = conf;
        innerException = null;
    }

    public ErrorConfig(Device device, int errorVam){
        super(device);
        this.status = errorVam;
        this.conf = null;
        innerException = null;
    }

    public DeviceConfig getConf() {
        return conf;
    }

    public int getStatus() {
        return status;
    }
    public Exception getInnerException() {
        return innerException;
    }
}
