package com.braroto.tpvmobile.models;

public class UpdateParamsResultEvent {

    private final int result;
    private final String description;

    public UpdateParamsResultEvent(int result, String description) {
        this.result = result;
        this.description = description;
    }

    public int getResult() {
        return result;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return result + " " + description;
    }
}
