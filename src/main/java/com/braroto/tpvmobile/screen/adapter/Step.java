package com.braroto.tpvmobile.screen.adapter;

public class Step {

    private final int id;
    private final String text;

    public Step(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
