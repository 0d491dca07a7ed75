package com.cydalin.port;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Serial port: the device "device" in the devices folder, which is set with the
 * system property "cydalin.serial.dir" (by default /dev).
 */
public class SerialPort extends StreamPort {

	public static final String SERIAL_DIR_PROPERTY = "cydalin.serial.dir";

	private final String device;
	private final int baud;

	public SerialPort(String device, int baud) {
		this.device = device;
		this.baud = baud;
	}

	private File file() {
		return new File(System.getProperty(SERIAL_DIR_PROPERTY, "/dev"), device);
	}

	@Override
	public int open() {
		File file = file();
		if (!file.exists() || !file.canWrite()) {
			Log.e("SerialPort", "No se puede abrir " + file);
			return -1;
		}
		if (!file.isFile()) {
			try {
				new ProcessBuilder("stty", "-F", file.getPath(), String.valueOf(baud), "raw", "-echo")
						.redirectErrorStream(true).start().waitFor();
			} catch (IOException e) {
				Log.w("SerialPort", "stty: " + e.getMessage());
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		try {
			outputStream = new FileOutputStream(file, true);
			inputStream = new FileInputStream(file);
			return 0;
		} catch (IOException e) {
			close();
			return -1;
		}
	}

	@Override
	public String[] getPortNames(boolean showWithAlias) {
		String[] names = new File(System.getProperty(SERIAL_DIR_PROPERTY, "/dev")).list((dir, name) -> name.startsWith("tty"));
		return names == null ? new String[0] : names;
	}
}
