package com.braroto.tpvmobile.config;

import com.braroto.tpvmobile.error.ErrorConfig;

/**
 * Callbacks for a configuration run. Phases are reported by an integer code.
 */
public interface IConfigTransactionListener {
    void complete(DeviceConfig deviceConfig);
    void error(ErrorConfig errorConfig);
    /**
     * Se llama al principio de cada fase.
     *
     * @param codFase codigo de fase.
     */
    void inicioDeFase(int codFase);
    /**
     * Counterpart of inicioDeFase for the phase with the given code.
     */
    void finalDeFase(int codFase);
}
