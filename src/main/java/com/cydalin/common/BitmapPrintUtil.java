package com.cydalin.common;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class BitmapPrintUtil {

	public static byte[] mergeBytes(byte[] first, byte[] second) {
		byte[] merged = new byte[first.length + second.length];
		System.arraycopy(first, 0, merged, 0, first.length);
		System.arraycopy(second, 0, merged, first.length, second.length);
		return merged;
	}

	/**
	 * Runs the commands in a shell and returns its exit code (-1 if it could not).
	 */
	public static int execCommand(String commands) {
		try {
			Process process = new ProcessBuilder("sh").redirectErrorStream(true).start();
			try (OutputStream os = process.getOutputStream()) {
				os.write(commands.getBytes(StandardCharsets.UTF_8));
			}
			process.getInputStream().readAllBytes();
			return process.waitFor();
		} catch (IOException e) {
			return -1;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return -1;
		}
	}
}
