package com.cydalin.port;

import java.util.concurrent.Callable;

/**
 * Espera a que el usuario conceda el permiso del dispositivo USB: devuelve 1 cuando lo tiene.
 */
class UsbPermissionTask implements Callable<Integer> {

	@Override
	public Integer call() throws InterruptedException {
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
