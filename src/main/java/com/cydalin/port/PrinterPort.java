package com.cydalin.port;

/**
 * Port through which the SDK talks to the printer.
 */
public interface PrinterPort {

	int open();

	void close();

	int write(byte[] bytes);

	int read(byte[] buffer, int readLen, int timeoutMillis);

	void setOption(int id, String value);

	boolean isFlowControlled();

	String[] getPortNames(boolean showWithAlias);

	int discardInput();

	int isReady();

	/** Discards what is pending to be read. */
	default int clear() {
		return discardInput();
	}
}
