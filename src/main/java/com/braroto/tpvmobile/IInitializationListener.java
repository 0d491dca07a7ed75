/*
 * Callbacks for Device.initialize: phase start and end codes, an UnableToConnect failure, or
 * readiness.
 */
package com.braroto.tpvmobile;

import com.braroto.tpvmobile.error.UnableToConnect;

public interface IInitializationListener {

    void inicioDeFase(final int codeOfLine);

    void finalDeFase(final int codeOfLine);

    void error(final UnableToConnect error);

    void initializedReady();
}
