/*
 * Holds a main and a secondary network endpoint, each as a resolved InetAddress and an int port,
 * with no validation. Until they are set, the addresses are null and the ports are 0.
 * DeviceConfig.wrap fills them for its parameters and software groups, and for the secure groups
 * through the subclass.
 */
package com.braroto.tpvmobile.config;

import java.net.InetAddress;

public class DeviceMasterServer {
    private InetAddress mainIp;
    private InetAddress secondaryIp;
    private int mainPort;
    private int secondaryPort;

    public InetAddress getMainIp() {
        return mainIp;
    }

    public void setMainIp(InetAddress mainIp) {
        this.mainIp = mainIp;
    }

    public InetAddress getSecondaryIp() {
        return secondaryIp;
    }

    public void setSecondaryIp(InetAddress secondaryIp) {
        this.secondaryIp = secondaryIp;
    }

    public int getMainPort() {
        return mainPort;
    }

    public void setMainPort(int mainPort) {
        this.mainPort = mainPort;
    }

    public int getSecondaryPort() {
        return secondaryPort;
    }

    public void setSecondaryPort(int secondaryPort) {
        this.secondaryPort = secondaryPort;
    }
}
