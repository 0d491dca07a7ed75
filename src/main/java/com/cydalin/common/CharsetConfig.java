package com.cydalin.common;

/**
 * Character set used to encode the text sent to the printer.
 */
public class CharsetConfig {

	private static String charset = "ISO-8859-1";

	public static String getCharset() {
		return charset;
	}

	public static void setCharset(String name) {
		charset = name;
	}
}
