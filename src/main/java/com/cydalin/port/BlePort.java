package com.cydalin.port;

import android.content.Context;

/**
 * Port for Bluetooth Low Energy printers: data is sent in blocks of 20 bytes.
 */
public class BlePort extends BluetoothPort {

	private static final int BLOCK = 20;

	public BlePort(Context context, String mac) {
		super(context, mac);
	}

	@Override
	public int write(byte[] bytes) {
		for (int i = 0; i < bytes.length; i += BLOCK) {
			byte[] block = java.util.Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + BLOCK));
			if (super.write(block) != block.length) {
				return -1;
			}
		}
		return bytes.length;
	}

	@Override
	public boolean isFlowControlled() {
		return true;
	}
}
