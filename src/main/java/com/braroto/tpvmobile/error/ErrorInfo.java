/*
 * Base for error reports, holding the device the error refers to, fixed at construction.
 */
package com.braroto.tpvmobile.error;

import com.braroto.tpvmobile.Device;

public class ErrorInfo {

    private final Device device;

    public ErrorInfo(Device device){

        this.device = device;
    }

    public Device getDevice() {
        return device;
    }
}
