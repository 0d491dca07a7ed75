package com.braroto.tpvmobile;

public class Response {

    private final int status;

    public Response(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
