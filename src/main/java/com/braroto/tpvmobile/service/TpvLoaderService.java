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
        for (DeviceFactory registered : factories) {
            if (registered.getClass() == factory.getClass()) {
                factories.remove(registered);
                break;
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
