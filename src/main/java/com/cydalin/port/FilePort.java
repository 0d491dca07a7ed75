package com.cydalin.port;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Puerto que escribe lo que se imprime en el fichero CydaLin.dat de una carpeta.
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
	public int read(byte[] buffer, int readeLen, int timeoutMillis) {
		// un fichero no responde: se espera el tiempo indicado sin datos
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
	public String[] getPortNames(boolean showWithAlisa) {
		return new String[]{file.getParent()};
	}
}
