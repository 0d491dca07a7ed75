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

	public int Init(String str, int i) {

		port = new SerialPort(str, i);
		return port.open();
	}

	public int SendData(byte[] dat, int i) {
		// 端口检查
		if (port == null) {
			Log.e("DallasKeySDK", "port is null");
			return -1;
		}

		// 处理长度参数
		if (i == 0)
			i = dat.length;
		if (dat.length > i) {
			byte[] newDat = new byte[i];
			System.arraycopy(dat, 0, newDat, 0, i);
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
