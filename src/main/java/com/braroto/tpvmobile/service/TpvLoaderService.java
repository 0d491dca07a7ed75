package com.braroto.tpvmobile.service;

import android.os.Build;

import com.braroto.tpvmobile.devices.DeviceFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Registro de las factorias de dispositivos: se usa la primera que sirve para el modelo Android actual.
 */
public class TpvLoaderService {

    private static TpvLoaderService instance;

    private final List<DeviceFactory> factories = new ArrayList<>();

    public static synchronized TpvLoaderService getInstance() {
        if (instance == null) {
            instance = new TpvLoaderService();
        }
        return instance;
    }

    private TpvLoaderService() {
    }

    public synchronized void register(DeviceFactory factory) {
        // una factoria por clase: registrarla otra vez la sustituye en su sitio
        for (int i = 0; i < factories.size(); i++) {
            if (factories.get(i).getClass() == factory.getClass()) {
                factories.set(i, factory);
                return;
            }
        }
        factories.add(factory);
    }

    public synchronized DeviceFactory usedAndroidFactory() {
        for (DeviceFactory factory : factories) {
            if (factory.usableForAndroidDevice(Build.MODEL)) {
                return factory;
            }
        }
        return null;
    }

    public boolean isBuildForDevelop() {
        return "eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE);
    }
}
