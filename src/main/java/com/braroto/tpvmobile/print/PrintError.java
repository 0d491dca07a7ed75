package com.braroto.tpvmobile.print;

public class PrintError {

    private final String message;

    public PrintError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
