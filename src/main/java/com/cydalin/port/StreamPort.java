package com.cydalin.port;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the ports that are a pair of streams (serial, file, Bluetooth).
 */
abstract class StreamPort implements PrinterPort {

	protected InputStream inputStream = null;
	protected OutputStream outputStream = null;

	@Override
	public int write(byte[] bytes) {
		if (outputStream == null) {
			return -1;
		}
		try {
			outputStream.write(bytes);
			outputStream.flush();
			return bytes.length;
		} catch (IOException e) {
			return -1;
		}
	}

	@Override
	public int read(byte[] buffer, int readLen, int timeoutMillis) {
		if (inputStream == null) {
			return -1;
		}
		long limit = System.currentTimeMillis() + timeoutMillis;
		int total = 0;
		try {
			while (total < readLen) {
				if (inputStream.available() > 0) {
					// Reads at most what is already buffered, so the call never blocks past the
					// timeout waiting for bytes that may not come.
					int n = inputStream.read(buffer, total, Math.min(readLen - total, inputStream.available()));
					if (n < 0) {
						break;
					}
					total += n;
				} else if (System.currentTimeMillis() >= limit) {
					break;
				} else {
					Thread.sleep(10);
				}
			}
		} catch (IOException e) {
			// A failed read after some bytes returns those bytes; -1 only when nothing arrived.
			return total > 0 ? total : -1;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return total;
	}

	@Override
	public void close() {
		try {
			if (inputStream != null) inputStream.close();
			if (outputStream != null) outputStream.close();
		} catch (IOException ignored) {
		}
		inputStream = null;
		outputStream = null;
	}

	@Override
	public void setOption(int id, String value) {
	}

	@Override
	public boolean isFlowControlled() {
		return false;
	}

	@Override
	public int discardInput() {
		if (inputStream == null) {
			return -1;
		}
		try {
			// Drops only what is buffered now; bytes arriving later stay to be read.
			inputStream.skip(inputStream.available());
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	@Override
	public int isReady() {
		return outputStream != null ? 0 : -1;
	}
}
