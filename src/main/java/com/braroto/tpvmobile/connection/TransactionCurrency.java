package com.braroto.tpvmobile.connection;

public enum TransactionCurrency {
    EUR
}
