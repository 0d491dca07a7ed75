package com.cydalin.port;

import java.util.concurrent.Callable;

/**
 * Waits for the user to grant the USB device permission: returns 1 once it is granted.
 */
class UsbPermissionTask implements Callable<Integer> {

	@Override
	public Integer call() throws InterruptedException {
		// Polls every 100 ms; an interrupt during the sleep throws rather than returning 0.
		while (!Thread.currentThread().isInterrupted()) {
			if (UsbPort.usbManager != null && UsbPort.usbDevice != null
					&& UsbPort.usbManager.hasPermission(UsbPort.usbDevice)) {
				return 1;
			}
			Thread.sleep(100);
		}
		return 0;
	}
}
