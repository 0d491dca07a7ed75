package com.cydalin;

/**
 * Thread that polls the printer's status while it stays connected.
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
