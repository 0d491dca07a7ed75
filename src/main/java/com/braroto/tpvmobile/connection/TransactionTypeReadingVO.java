/*
 * Pairs a transaction type with a card reading type. Both fields are final, set once in the
 * constructor and exposed only through getters.
 */
package com.braroto.tpvmobile.connection;

public class TransactionTypeReadingVO {

	private final TransactionType transactionType;
	private final ReadingType readingType;

	public TransactionTypeReadingVO(final TransactionType transactionType, final ReadingType readingType) {
		this.transactionType = transactionType;
		this.readingType = readingType;
	}

	public TransactionType getTransactionType() {
		return transactionType;
	}

	public ReadingType getReadingType() {
		return readingType;
	}
}
