/*
 * Callback that receives the device once binding and initialization succeed.
 */
package com.braroto.tpvmobile.devices;

import com.braroto.tpvmobile.Device;

public interface IDeviceBindListener {
    void binded(Device device);
}
