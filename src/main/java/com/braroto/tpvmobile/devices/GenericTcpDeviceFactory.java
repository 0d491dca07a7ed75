/*
 * Serves a single embedded terminal reached over TCP, usable only on Android models from a given
 * list. The factory always reports itself enabled and lists exactly one entry, labelled with the
 * phone model. Binding that entry builds a DeviceTpc, runs its initialization and hands the device
 * to the bind listener when it is ready. Commands run directly through their execute method. For
 * every command except a sale command, the connection port is set first.
 */
package com.braroto.tpvmobile.devices;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.braroto.tpvmobile.Device;
import com.braroto.tpvmobile.ICommand;
import com.braroto.tpvmobile.IInitializationListener;
import com.braroto.tpvmobile.Response;
import com.braroto.tpvmobile.connection.operation.Sale;
import com.braroto.tpvmobile.devices.adapter.TcpIpAsynctask;
import com.braroto.tpvmobile.dll.AccesoDLL;
import com.braroto.tpvmobile.dll.AccesoDllPro;
import com.braroto.tpvmobile.error.UnableToConnect;
import com.braroto.tpvmobile.models.DeviceData;
import com.braroto.tpvmobile.models.SkipSerialization;
import com.braroto.tpvmobile.print.Printer;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeoutException;

public class GenericTcpDeviceFactory implements DeviceFactory {

    private final String[] devices;
    private final String host;
    private final int port;
    private final Printer defaultPrinter;
    private final IDeviceListener rootDeviceListener;

    public GenericTcpDeviceFactory(final String[] androidDevices, final String host, final int port, final IDeviceListener rootDeviceListener) {
        super();
        this.host = host;
        this.port = port;
        this.defaultPrinter = null;
        this.rootDeviceListener = rootDeviceListener;
        this.devices = androidDevices;
        // The caller's array is sorted in place. The binary search in usableForAndroidDevice
        // depends on this order, and requiredForAndroidDevices returns this same sorted array.
        Arrays.sort(this.devices);
    }

    /**
     * Same as the first constructor, but with a printer that bound devices return from getPrinter;
     * the first constructor passes null.
     */
    public GenericTcpDeviceFactory(final String[] androidDevices, final String host, final int port, final Printer defaultPrinter, IDeviceListener rootDeviceListener) {
        super();
        this.host = host;
        this.port = port;
        this.defaultPrinter = defaultPrinter;
        this.rootDeviceListener = rootDeviceListener;
        this.devices = androidDevices;
        Arrays.sort(this.devices);
    }

    @Override
    public DeviceInfoTpc[] availabes() {
        final DeviceInfoTpc deviceInfoTpc = new DeviceInfoTpc(host, port, defaultPrinter, rootDeviceListener);
        // Each call builds a new entry labelled with this phone's model name.
        deviceInfoTpc.setLabel(Build.MODEL);
        return new DeviceInfoTpc[]{deviceInfoTpc};
    }

    @Override
    public boolean usableForAndroidDevice(String androidDevice) {
        // A non-negative index means the model is in the sorted list; the comparison is exact and
        // case-sensitive.
        return Arrays.binarySearch(this.devices, androidDevice) >= 0;
    }

    @Override
    public String[] requiredForAndroidDevices() {
        return this.devices;
    }

    @Override
    public String getName() {
        // The factory name is the model name, the same text as its single entry's label.
        return Build.MODEL;
    }

    /**
     * No disabled message is needed, since isEnabled always returns true.
     */
    @Override
    public int disabledInfoCode() {
        return 0;
    }

    @Override
    public boolean hasEmbeddedDevice() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Entry carrying the connection settings; each bind creates a new DeviceTpc from them.
     */
    static class DeviceInfoTpc extends DeviceInfo {
        final String host;
        final int port;
        final Printer defaultPrinter;
        final IDeviceListener deviceListener;

        public DeviceInfoTpc(String host, int port, Printer defaultPrinter, IDeviceListener deviceListener) {
            this.host = host;
            this.port = port;
            this.defaultPrinter = defaultPrinter;
            this.deviceListener = deviceListener;
        }

        @Override
        public void bind(final IDeviceBindListener bindListener,
                         final IInitializationListener initializationListener,
                         final Activity params) {
            final DeviceTpc db = new DeviceTpc(this, host, port, defaultPrinter, deviceListener);
            db.setLabel(getLabel());
            // The wrapper tolerates a null initialization listener. The bind listener is required
            // and is called before the ready notification.
            db.initialize(new IInitializationListener() {
                @Override
                public void inicioDeFase(int fase) {
                    if (initializationListener != null) {
                        initializationListener.inicioDeFase(fase);
                    }
                }

                @Override
                public void finalDeFase(int fase) {
                    if (initializationListener != null) {
                        initializationListener.finalDeFase(fase);
                    }
                }

                @Override
                public void initializedReady() {
                    bindListener.binded(db);
                    if (initializationListener != null) {
                        initializationListener.initializedReady();
                    }
                }

                @Override
                public void error(UnableToConnect status) {
                    if (initializationListener != null) {
                        initializationListener.error(status);
                    }
                }
            }, params);
        }

        @Override
        public void cancel() {
        }
    }

    /**
     * Embedded device whose commands execute directly; no socket or task is opened in sendCommand.
     */
    static class DeviceTpc extends Device {
        private final String host;
        private final int port;
        @SkipSerialization
        private final Printer defaultPrinter;
        @SkipSerialization
        private final IDeviceListener deviceListener;

        public DeviceTpc(final DeviceInfo deviceInfo, final String host, final int port, final Printer defaultPrinter, final IDeviceListener deviceListener) {
            super(deviceInfo);
            this.host = host;
            this.port = port;
            this.defaultPrinter = defaultPrinter;
            this.deviceListener = deviceListener;
        }

        @Override
        public Printer getPrinter() {
            return defaultPrinter;
        }

        @Override
        protected Response sendCommand(ICommand command) throws IOException {
            // Sale commands skip the port setup and run with whatever port is already set.
            if (!(command instanceof Sale.SaleCommand)) {
                // The port is set again on every call rather than once at binding.
                AccesoDllPro.vdSetConnectPort(this.port);
            }
            return command.execute();
        }

        @Override
        public IDeviceListener getDeviceListener() {
            return deviceListener;
        }

        private static void waitForPreparedTcp(final TcpIpAsynctask tcpIpAsynctask) throws TimeoutException, InterruptedException {
            int count = 0;
            final int TCP_TIMEOUT = 1000 * 10;
            final int TCP_PREPARED_DELAY = 100;
            Log.w("CIVI", "VAMOS a esperar para saber si está iniciado " + tcpIpAsynctask.isStartServer());
            while (count <= TCP_TIMEOUT) {
                Thread.sleep(TCP_PREPARED_DELAY);
                count += TCP_PREPARED_DELAY;
                if (tcpIpAsynctask.isStartServer() || !tcpIpAsynctask.bIsRunning()) {
                    return;
                }
            }
            throw new TimeoutException("TCP timeout excedeed");
        }

        private static void stopTcpIpCommunication(final TcpIpAsynctask tcpIpAsynctask) throws TimeoutException, InterruptedException {
            int STOP_RETRIES = 5;
            final int TCP_STOP_DELAY = 100;
            int retries = STOP_RETRIES;
            tcpIpAsynctask.vdStop();
            while (tcpIpAsynctask.bIsRunning()) {
                Thread.sleep(TCP_STOP_DELAY);
                if (--retries == 0) {
                    tcpIpAsynctask.vdForceStop();
                    throw new TimeoutException("TCP timeout excedeed");

                }
            }
        }

        @Override
        protected DeviceData.Type typeDevice() {
            return DeviceData.Type.TCPIP;
        }

        @Override
        public boolean hasScanner() {
            // Reports a scanner on every model except A80, matched exactly against Build.MODEL.
            return !Build.MODEL.equals("A80");
        }

        @Override
        public int updateParams() {
            // Returns whatever code the parameter update call gives, whereas the Bluetooth device
            // always returns 0.
            return AccesoDLL.actualizarParametros();
        }
    }
}
