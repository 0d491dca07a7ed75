/*
 * Offers already-paired Bluetooth devices whose name starts with a known prefix as selectable
 * entries, and turns a chosen entry into a connected device. Binding builds a DeviceBluetooth and
 * runs its initialization. Phase and error callbacks are forwarded, and the device goes to the
 * bind listener once it is ready. Each command opens its own socket and starts a communication
 * task, then waits until that task reports it is serving or has stopped. It then runs the command,
 * stops the task and closes the socket. All waits are blocking sleeps on the calling thread.
 */
package com.braroto.tpvmobile.devices;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.braroto.TpvMobileBraroto.R;
import com.braroto.tpvmobile.Device;
import com.braroto.tpvmobile.ICommand;
import com.braroto.tpvmobile.IInitializationListener;
import com.braroto.tpvmobile.Response;
import com.braroto.tpvmobile.devices.adapter.BluetoothAsynctask;
import com.braroto.tpvmobile.error.UnableToConnect;
import com.braroto.tpvmobile.models.DeviceData;
import com.braroto.tpvmobile.print.Printer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class GenericBthDeviceFactory implements DeviceFactory {

    /**
     * A bonded device is listed only when its name begins with one of these prefixes. Matching
     * stops at the first prefix found, so a device is never added twice.
     */
    private static final String[] PREFIXES = new String[]{"BP50_", "BP50C_"};

    private final BluetoothAdapter bluetoothAdapter;
    /**
     * Passed to every listed entry and from there to the device it binds, so all devices report to
     * the same listener.
     */
    private final IDeviceListener rootDeviceListener;

    public GenericBthDeviceFactory(IDeviceListener rootDeviceListener) {
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.rootDeviceListener = rootDeviceListener;
    }

    @Override
    public String[] requiredForAndroidDevices() {
        return new String[0];
    }

    @Override
    public boolean usableForAndroidDevice(String androidDevice) {
        return true;
    }

    @Override
    public boolean isEnabled() {
        // A device without a Bluetooth adapter reports disabled here instead of failing.
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    @Override
    public int disabledInfoCode() {
        return R.string.bluetooth_is_off_connect;
    }

    @Override
    public boolean hasEmbeddedDevice() {
        return false;
    }

    @Override
    public DeviceInfo[] availabes() {
        // Only paired devices are considered and no discovery is run, so a terminal must be paired
        // beforehand.
        final Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        final List<DeviceInfo> foundDevies = new ArrayList<>();

        for (final BluetoothDevice bondedDevice : bondedDevices) {
            final String deviceName = bondedDevice.getName();
            // Devices whose name comes back null are skipped.
            if (deviceName != null) {
                for (final String prefix : PREFIXES) {
                    if (deviceName.startsWith(prefix)) {
                        foundDevies.add(new DeviceInfoBluetooth(deviceName, bondedDevice.getAddress(), rootDeviceListener));
                        break;
                    }
                }
            }
        }
        // The result is an empty array when nothing is paired or no name matches.
        return foundDevies.toArray(new DeviceInfo[]{});
    }

    @Override
    public String getName() {
        return "Bluetooth";
    }

    /**
     * Selectable entry holding the MAC address; every bind call creates a new DeviceBluetooth from
     * it.
     */
    static class DeviceInfoBluetooth extends DeviceInfo {
        final String mac;
        final IDeviceListener deviceListener;

        public DeviceInfoBluetooth(final String label, final String mac, final IDeviceListener deviceListener) {
            super();
            this.mac = mac;
            this.deviceListener = deviceListener;
            setLabel(label);
        }

        @Override
        public void bind(final IDeviceBindListener bindListener,
                         final IInitializationListener initializationListener,
                         final Activity params) {
            final DeviceBluetooth db = new DeviceBluetooth(this, mac, deviceListener);
            db.setLabel(getLabel());
            // The wrapper lets the caller's initialization listener be null while still always
            // notifying the bind listener on success.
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
                    // The bind listener receives the device before the caller hears that
                    // initialization finished.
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
     * Device that talks to the terminal over a fresh Bluetooth socket for each command.
     */
    static class DeviceBluetooth extends Device {

        /**
         * Delays are in milliseconds. With a 10 s timeout and 100 ms polls, the readiness wait
         * makes 101 checks before giving up.
         */
        public static final long BLUETOOTH_PREPARED_DELAY = 100;
        public static final long BLUETOOTH_STOP_DELAY = 100;
        private static final long BLUETOOTH_SOCKET_DELAY = 100;
        public static final int BLUETOOTH_TIMEOUT = 1000 * 10;
        /**
         * After this many 100 ms polls while still running, the stop is forced.
         */
        public static final int STOP_RETRIES = 5;

        private final String mac;
        private final IDeviceListener deviceListener;

        DeviceBluetooth(final DeviceInfo deviceInfo, final String mac, final IDeviceListener deviceListener) {
            super(deviceInfo);
            this.mac = mac;
            this.deviceListener = deviceListener;
        }


        @Override
        public IDeviceListener getDeviceListener() {
            return deviceListener;
        }

        /**
         * Runs one command inside a full connect, start, wait, execute and stop cycle, so no
         * connection state survives between commands.
         */
        @Override
        protected Response sendCommand(final ICommand command) throws IOException {
            final BluetoothAsynctask bluetoothAsynctask = new BluetoothAsynctask();
            BluetoothSocket socket = null;
            try {
                socket = createBluetoothSocket(mac);
                // The command runs only after waitForPreparedBluetooth returns, that is, after the
                // task reports it is serving or has stopped.
                bluetoothAsynctask.vdStartComunication(socket);
                waitForPreparedBluetooth(bluetoothAsynctask);
                final Response response = command.execute();
                // This stop waits for the task and forces it if needed, all before the response is
                // returned.
                stopBluetoothCommunication(bluetoothAsynctask);
                return response;
            } catch (final InterruptedException e) {
                // The interrupt flag is restored before wrapping, so code further up the stack can
                // still see the interruption.
                Thread.currentThread().interrupt();
                throw new IOException(e);
            } finally {
                // al terminar, o si algo falla antes, se para el puente y se libera el socket
                bluetoothAsynctask.vdStop();
                if (socket != null) socket.close();
            }

        }

        /**
         * Tries four connection variants in a fixed order: the UUID form and the plain form, each
         * with the flag true and then false. It pauses 100 ms between attempts, and the first
         * non-null socket wins.
         */
        private BluetoothSocket createBluetoothSocket(String mac) throws IOException, InterruptedException {
            BluetoothSocket socket;
            if ((socket = BluetoothAsynctask.objConnectBluetoothUUID(mac, true)) != null) {
                return socket;
            }
            Thread.sleep(BLUETOOTH_SOCKET_DELAY);
            if ((socket = BluetoothAsynctask.objConnectBluetooth(mac, true)) != null) {
                return socket;
            }
            Thread.sleep(BLUETOOTH_SOCKET_DELAY);
            if ((socket = BluetoothAsynctask.objConnectBluetoothUUID(mac, false)) != null) {
                return socket;
            }
            Thread.sleep(BLUETOOTH_SOCKET_DELAY);
            if ((socket = BluetoothAsynctask.objConnectBluetooth(mac, false)) != null) {
                return socket;
            }
            // Reached only when all four attempts return null.
            throw new IOException("Could not create bluetooth socket");
        }

        /**
         * Polls every 100 ms and returns as soon as the task reports its server started or it is
         * no longer running. A task that stopped early therefore does not wait out the timeout.
         */
        private static void waitForPreparedBluetooth(final BluetoothAsynctask bluetoothAsynctask) throws IOException, InterruptedException {
            int count = 0;
            while (count <= BLUETOOTH_TIMEOUT) {
                Thread.sleep(BLUETOOTH_PREPARED_DELAY);
                count += BLUETOOTH_PREPARED_DELAY;
                if (bluetoothAsynctask.isStartServer() || !bluetoothAsynctask.bIsRunning()) {
                    return;
                }
            }
            // Reached after about 10.1 s, when count hits 10100 after 101 polls.
            throw new IOException("Bluetooth timeout excedeed");
        }

        /**
         * Requests a stop, then polls every 100 ms while the task runs. On the fifth poll, with
         * retries at 0, it forces the stop. After that it keeps polling without forcing again,
         * because retries goes negative and never equals 0 again.
         */
        private static void stopBluetoothCommunication(final BluetoothAsynctask bluetoothAsynctask) throws InterruptedException {
            int retries = STOP_RETRIES;
            bluetoothAsynctask.vdStop();
            while (bluetoothAsynctask.bIsRunning()) {
                Thread.sleep(BLUETOOTH_STOP_DELAY);
                if (--retries == 0) {
                    bluetoothAsynctask.vdForceStop();
                }
            }
        }

        @Override
        public Printer getPrinter() {
            return null;
        }

        @Override
        protected DeviceData.Type typeDevice() {
            return DeviceData.Type.BLUETOOTH;
        }

        @Override
        public int updateParams() {
            return 0;
        }

        @Override
        public boolean hasScanner() {
            return true;
        }
    }

}
