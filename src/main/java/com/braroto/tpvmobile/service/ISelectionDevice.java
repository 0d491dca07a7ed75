package com.braroto.tpvmobile.service;

import com.braroto.tpvmobile.Device;
import com.braroto.tpvmobile.devices.DeviceFactory;
import com.braroto.tpvmobile.print.Printer;

public interface ISelectionDevice {

    DeviceFactory getFactory();

    Device getSelectedDevice();

    void setSelectedDevice(Device device);

    Printer getSelectedPrinter();

    void setSelectedPrinter(Printer printer);
}
