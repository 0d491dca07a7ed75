/*
 * Lazily created singleton that implements the selection interface and holds the device and
 * printer chosen for the session. The device factory is not stored here but always taken from the
 * loader service. getSelectedPrinter falls back to a new queue printer while none is set, so it
 * never returns null. The attempted device is stored apart from the connected one.
 */
package es.eltezo.plugins.oficomandaabanca;

import com.braroto.tpvmobile.Device;
import com.braroto.tpvmobile.devices.DeviceFactory;
import com.braroto.tpvmobile.print.AndroidQuequePrinter;
import com.braroto.tpvmobile.print.Printer;
import com.braroto.tpvmobile.service.ISelectionDevice;
import com.braroto.tpvmobile.service.TpvLoaderService;

/**
 * ConnectedDeviceService contiene el dispositivo y la impresora seleccionados
 */
public class ConnectedDeviceService implements ISelectionDevice {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static ConnectedDeviceService singleton;

    private Device connectedDevice;
    /**
     * A separate slot from connectedDevice. Setting one does not change the other.
     */
    private Device attemptedDevice;
    private Printer connectedPrinter;

    public static ConnectedDeviceService getInstance() {
        if (singleton == null) {
            singleton = new ConnectedDeviceService();
        }
        return singleton;
    }

    private ConnectedDeviceService() {
    }

    @Override
    public DeviceFactory getFactory() {
        return TpvLoaderService.getInstance().usedAndroidFactory();
    }

    @Override
    public Device getSelectedDevice() {
        return connectedDevice;
    }

    @Override
    public void setSelectedDevice(Device device) {
        this.connectedDevice = device;
    }

    public Device getAttemptedDevice() {
        return attemptedDevice;
    }

    public void setAttemptedDevice(Device attemptedDevice) {
        this.attemptedDevice = attemptedDevice;
    }


    @Override
    public Printer getSelectedPrinter() {
        // While no printer is set, each call builds a new fallback printer, so two calls return
        // different objects.
        return connectedPrinter == null ? new AndroidQuequePrinter() : connectedPrinter;
    }

    @Override
    public void setSelectedPrinter(Printer printer) {
        connectedPrinter = printer;
    }
}
