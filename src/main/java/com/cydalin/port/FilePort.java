package com.cydalin.port;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Port that writes what is printed to the file CydaLin.dat in a folder.
 */
public class FilePort extends StreamPort {

	private final File file;

	public FilePort(String folder) {
		this.file = new File(folder, "CydaLin.dat");
	}

	@Override
	public int open() {
		try {
			outputStream = new FileOutputStream(file, true);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	@Override
	public int read(byte[] buffer, int readLen, int timeoutMillis) {
		// a file does not answer: wait the given time with no data
		try {
			Thread.sleep(timeoutMillis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return 0;
	}

	@Override
	public int discardInput() {
		return 0;
	}

	@Override
	public String[] getPortNames(boolean showWithAlias) {
		return new String[]{file.getParent()};
	}
}
