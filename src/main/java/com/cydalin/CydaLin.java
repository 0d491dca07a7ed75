package com.cydalin;

import android.content.Context;
import android.util.Log;

import com.cydalin.common.BitmapPrintUtil;
import com.cydalin.common.CharsetConfig;
import com.cydalin.port.PrinterPort;
import com.cydalin.port.SerialPort;

import java.io.UnsupportedEncodingException;

/**
 * Driver of the built-in receipt printer: sends ESC/POS commands through the port.
 * The port is given as "TTYMT2:9600" (serial device ttyMT2 at 9600 bps).
 */
public class CydaLin {

	private static final byte ESC = 0x1B;
	private static final byte GS = 0x1D;
	private static final byte DLE = 0x10;
	private static final byte EOT = 0x04;

	private PrinterPort port = null;
	private int characterSet = 0;

	public static String SDK_GetVersion() {
		return "CydaLin SDK 1.0";
	}

	public int Prn_Connect(String sPort, Context context) {
		int iIndex = sPort.indexOf(':');
		if (iIndex <= 0) {
			Log.e("CydaLin", "Param Error");
			return -5;
		}
		String name = sPort.substring(0, iIndex).trim();
		if (name.toUpperCase().startsWith("TTY")) {
			name = "tty" + name.substring(3);
		}
		int baud;
		try {
			baud = Integer.parseInt(sPort.substring(iIndex + 1).trim());
		} catch (NumberFormatException e) {
			return -5;
		}
		if (port != null) { port.close(); port = null; }
		PrinterPort serial = new SerialPort(name, baud);
		int iRet = serial.open();
		if (iRet != 0) {
			return iRet;
		}
		port = serial;
		// initializes the printer and selects the international character set
		return send(new byte[]{ESC, '@', ESC, 'R', (byte) characterSet}) ? 0 : -1;
	}

	/** Status (DLE EOT 1): 0 online; 8 offline (no paper, cover open or error); -1 no answer. */
	public int Prn_Status() {
		if (port == null || !send(new byte[]{DLE, EOT, 1})) {
			return -1;
		}
		byte[] status = new byte[1];
		return port.read(status, 1, 500) == 1 ? status[0] & 0x08 : -1;
	}

	public int Prn_SetInterCharacterSet(int characterSet) {
		this.characterSet = characterSet;
		if (port != null) {
			return send(new byte[]{ESC, 'R', (byte) characterSet}) ? 0 : -1;
		}
		return 0;
	}

	public int Prn_LineFeed(int lines) {
		return send(new byte[]{ESC, 'd', (byte) lines}) ? 0 : -1;
	}

	/**
	 * Prints a text.
	 * @param alignment 0 left, 1 centre, 2 right
	 * @param attribute sum of 1 bold, 2 underline, 4 inverse
	 * @param textSize  0 normal; n multiplies width and height by n + 1
	 */
	public int Prn_PrintText(String text, int alignment, int attribute, int textSize) {
		byte[] body;
		try {
			body = text.getBytes(CharsetConfig.getCharset());
		} catch (UnsupportedEncodingException e) {
			return -3;
		}
		int size = Math.max(0, Math.min(7, textSize));
		byte[] before = {
				ESC, 'a', (byte) alignment,
				ESC, 'E', (byte) (attribute & 1),
				ESC, '-', (byte) ((attribute & 2) >> 1),
				GS, 'B', (byte) ((attribute & 4) >> 2),
				GS, '!', (byte) (size << 4 | size)};
		byte[] after = {ESC, 'E', 0, ESC, '-', 0, GS, 'B', 0, GS, '!', 0, ESC, 'a', 0};
		return send(BitmapPrintUtil.mergeBytes(BitmapPrintUtil.mergeBytes(before, body), after)) ? 0 : -1;
	}

	private boolean send(byte[] bytes) {
		return port != null && port.write(bytes) == bytes.length;
	}
}
