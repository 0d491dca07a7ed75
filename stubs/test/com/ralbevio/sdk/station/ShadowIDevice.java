// Stand-in for the station printer's native library native-station: the native of IDevice
// (see ShadowStationPrinter). The library keeps its data, here the printed "paper", in dataDir.
package com.ralbevio.sdk.station;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(className = "com.ralbevio.sdk.station.IDevice", isInAndroidSdk = false)
public class ShadowIDevice {

    static File papel;

    @Implementation
    protected String loadLibrary(Object app, String dataDir) {
        papel = new File(dataDir, "station_paper.txt");
        return dataDir;
    }
}
