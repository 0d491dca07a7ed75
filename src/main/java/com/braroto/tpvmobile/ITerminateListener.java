/*
 * Callbacks for Device.terminate, which calls terminateReady after AccesoDLL.removeDll.
 */
package com.braroto.tpvmobile;

public interface ITerminateListener {

    void error(final Exception e);

    void terminateReady();
}
