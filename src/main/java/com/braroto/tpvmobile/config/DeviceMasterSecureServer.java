/*
 * Extends the main and secondary endpoint pair with one Nri string per address. DeviceConfig.wrap
 * fills these for its on and pinOline groups.
 */
package com.braroto.tpvmobile.config;

public class DeviceMasterSecureServer extends DeviceMasterServer {
    private String mainNri;
    private String secondaryNri;

    public String getMainNri() {
        return mainNri;
    }

    public void setMainNri(String mainNri) {
        this.mainNri = mainNri;
    }

    public String getSecondaryNri() {
        return secondaryNri;
    }

    public void setSecondaryNri(String secondaryNri) {
        this.secondaryNri = secondaryNri;
    }
}
