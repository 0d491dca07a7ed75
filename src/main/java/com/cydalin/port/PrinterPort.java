package com.cydalin.port;

/**
 * Puerto por el que el SDK habla con la impresora.
 */
public interface PrinterPort {

	int open();

	void close();

	int write(byte[] bytes);

	int read(byte[] buffer, int readeLen, int timeoutMillis);

	void setOption(int id, String value);

	boolean isFlowControlled();

	String[] getPortNames(boolean showWithAlisa);

	int discardInput();

	int isReady();

	/** Descarta lo pendiente de leer. */
	default int clear() {
		return discardInput();
	}
}
