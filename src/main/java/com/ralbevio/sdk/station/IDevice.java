package com.ralbevio.sdk.station;

import android.app.Application;

import java.security.InvalidParameterException;

/**
 * IDevice是所有设备类的基类
 */
public abstract class IDevice {
    private static boolean isLoaded;

    public IDevice(Application app) {
        if (app == null) {
            throw new InvalidParameterException("Application must be nonnull");
        }

        if (!isLoaded) {
            try {
                //load so lib
                System.loadLibrary("native-station");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            try {
                loadLibrary(app, app.getFilesDir().getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            isLoaded = true;
        }
    }

    public native String loadLibrary(Object obj, String dataDir);
}
