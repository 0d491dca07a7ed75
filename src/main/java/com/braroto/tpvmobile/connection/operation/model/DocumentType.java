/*
 * Maps identity document types to a one-character letter and a text label, with linear lookups
 * from either back to the constant that return null when nothing matches.
 */
package com.braroto.tpvmobile.connection.operation.model;

public enum DocumentType {

	DNI('D', "DNI"),
	NIF('N', "NIF"),
	CIF('C', "CIF"),
	NIE('E', "NIE"),
	PASSPORT('P', "PASSPORT"),
	FOREIGN('X', "FOREIGN");

	private final char letter;

	private final String label;

	private DocumentType(char letter, String label) {
		this.letter = letter;
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public char getLetter() {
		return letter;
	}

	/**
	 * Exact, case-sensitive match; a null label matches nothing and yields null.
	 */
	public static DocumentType fromLabel(String label) {
		for (DocumentType documentType : values()) {

			if (documentType.label.equals(label)) {
				return documentType;
			}

		}

		return null;
	}

	/**
	 * Letters are distinct across the six constants, so at most one matches: 'E' gives NIE and 'Z'
	 * gives null.
	 */
	public static DocumentType fromLetter(char letter) {
		for (DocumentType documentType : values()) {

			if (documentType.letter == letter) {
				return documentType;
			}

		}

		return null;
	}
}
