/*
 * Holds one serial port: Init opens it, unInit closes and drops it, and the send, read and clear
 * calls delegate to it, returning -1 while no port is set.
 */
package com.cydalin;

import android.util.Log;

import com.cydalin.port.SerialPort;
import com.cydalin.port.PrinterPort;

public class DallasKeySDK {

	private PrinterPort port = null;
	public final int SUCCESS = 0x00;
	public final int PORTERROR = -1;

	public int unInit() {

		if (port != null) port.close();
		port = null;
		return 0;
	}

	public int Init(String device, int baud) {

		port = new SerialPort(device, baud);
		return port.open();
	}

	public int SendData(byte[] dat, int length) {
		// 端口检查
		if (port == null) {
			Log.e("DallasKeySDK", "port is null");
			return -1;
		}

		// 处理长度参数
		if (length == 0)
			length = dat.length;
		// Length 0 sends all of dat; e.g. 10 bytes with length 4 sends a 4-byte copy, while a
		// length above 10 sends dat unchanged.
		if (dat.length > length) {
			byte[] newDat = new byte[length];
			System.arraycopy(dat, 0, newDat, 0, length);
			dat = newDat;
		}

		return port.write(dat);
	}

	public int GetDallasKeyData(byte[] dat, int milliTimeout) {
		// 端口检查
		if (port == null) {
			return PORTERROR;
		}

		return port.read(dat, dat.length, milliTimeout);
	}

	public int Clear() {
		// 端口检查
		if (port == null) {
			return PORTERROR;
		}

		return port.clear();
	}
}
