package com.cydalin;

/**
 * Hilo que consulta el estado de la impresora mientras siga conectada.
 */
class StatusMonitor implements Runnable {

	private final ZQLabelAutoStatusSDK sdk;

	StatusMonitor(ZQLabelAutoStatusSDK sdk) {
		this.sdk = sdk;
	}

	@Override
	public void run() {
		sdk.pollStatus();
	}
}
