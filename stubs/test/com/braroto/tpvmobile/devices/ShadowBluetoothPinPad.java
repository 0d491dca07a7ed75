// Stand-in for a PIN pad's Bluetooth link: Robolectric's ShadowBluetoothDevice hands out one socket per
// process, which stays closed after the first connection; a real device gives a new socket per connection.
// Listed in robolectric.properties.
package com.braroto.tpvmobile.devices;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.UUID;

@Implements(BluetoothDevice.class)
public class ShadowBluetoothPinPad extends ShadowBluetoothDevice {

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
        // The uuid is ignored here, while Android uses it to find the service.
        return Shadow.newInstanceOf(BluetoothSocket.class);
    }

}
