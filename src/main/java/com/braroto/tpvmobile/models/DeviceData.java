package com.braroto.tpvmobile.models;

public class DeviceData {

    private final String host;
    private final Type type;

    public DeviceData(String host, Type type) {
        this.host = host;
        this.type = type;
    }

    public String getHost() {
        return host;
    }

    public Type getType() {
        return type;
    }

    public enum Type {
        BLUETOOTH, TCPIP
    }
}
