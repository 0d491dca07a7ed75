package com.braroto.tpvmobile.devices.adapter;

/**
    Aquesta classe serveix per definir constants de tots els missatges que podem rebre com a resposta del datafono.
 */
public class MessageApp {

    /**
     * Holds only constants. The values are compared with signed bytes, which works because all of
     * them are below 0x80.
     */
    private MessageApp() { }

    /*
        Constants estàndard
     */

    public static final short DLE = 0x10;
    public static final short STX = 0x02;
    public static final short ETX = 3;
    public static final short ACK = 0x06;
    public static final short NAK = 0x15;
    public static final short EOT = 0x04;

}
