package com.braroto.tpvmobile.service;

import com.braroto.tpvmobile.screen.SelectDeviceView;
import com.braroto.tpvmobile.screen.SendingTransactionView;

/**
 * Configuracion que la app aplica a las pantallas de la libreria cuando se construyen.
 */
public class ScreenService {

    private static ScreenService instance;

    private ISendingTransactionConfig sendingTransactionConfig;
    private ISelectDeviceConfig selectDeviceConfig;

    public static synchronized ScreenService getInstance() {
        if (instance == null) {
            instance = new ScreenService();
        }
        return instance;
    }

    private ScreenService() {
    }

    public ISendingTransactionConfig getSendingTransactionConfig() {
        return sendingTransactionConfig;
    }

    public void setSendingTransactionConfig(ISendingTransactionConfig sendingTransactionConfig) {
        this.sendingTransactionConfig = sendingTransactionConfig;
    }

    public ISelectDeviceConfig getSelectDeviceConfig() {
        return selectDeviceConfig;
    }

    public void setSelectDeviceConfig(ISelectDeviceConfig selectDeviceConfig) {
        this.selectDeviceConfig = selectDeviceConfig;
    }

    public interface ISendingTransactionConfig {
        void onBuild(SendingTransactionView view);
    }

    public interface ISelectDeviceConfig {
        void onBuild(SelectDeviceView view);
    }
}
