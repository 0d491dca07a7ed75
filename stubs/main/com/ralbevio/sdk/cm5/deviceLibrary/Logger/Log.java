// Stand-in for the CM5 terminal's printer SDK logger (com.ralbevio.sdk.cm5.deviceLibrary.Logger), not available here.
package com.ralbevio.sdk.cm5.deviceLibrary.Logger;

public class Log {

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
