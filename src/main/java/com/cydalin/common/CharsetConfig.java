package com.cydalin.common;

/**
 * Juego de caracteres con el que se codifica el texto que se envia a la impresora.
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
