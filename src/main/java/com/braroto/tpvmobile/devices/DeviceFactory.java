/*
 * Contract for a source of devices: which Android models it suits, whether it is enabled, and
 * which devices it offers.
 */
package com.braroto.tpvmobile.devices;

public interface DeviceFactory {
    String[] requiredForAndroidDevices();

    boolean usableForAndroidDevice(String androidDevice);

    DeviceInfo[] availabes();

    String getName();

    int disabledInfoCode();

    boolean hasEmbeddedDevice();

    boolean isEnabled();
}
