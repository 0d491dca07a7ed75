/*
 * Adds two static native entry points to AccesoDLL.
 */
package com.braroto.tpvmobile.dll;

public class AccesoDllPro extends AccesoDLL {

    public static native void forceDesconection();

    public static native void vdSetConnectPort(int port);

}
