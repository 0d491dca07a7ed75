// Stand-in for the station printer's native library native-station (the natives of IDevice and
// StationPrinter), not available here. Robolectric shadows listed in robolectric.properties: they keep
// the connection and the page being composed, print it on a "paper" (station_paper.txt in the folder
// handed to loadLibrary) and answer through ResponseBridge from another thread, as the native library does.
package com.ralbevio.sdk.station;

import android.content.Context;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@Implements(className = "com.ralbevio.sdk.station.printer.StationPrinter", isInAndroidSdk = false)
public class ShadowStationPrinter extends ShadowIDevice {

    static int modo = -1;
    static final StringBuilder pagina = new StringBuilder();
    private static final String[] ALINEACION = {"IZQ", "CEN", "DER"};

    public static synchronized void reiniciar() {
        modo = -1;
        pagina.setLength(0);
    }

    @Implementation
    protected synchronized void nativeInitPrinter() {
        pagina.setLength(0);
    }

    @Implementation
    protected int nativeGetCurrentMode() {
        return modo;
    }

    @Implementation
    protected int nativeUsbConnect() {
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        if (usb.getDeviceList().isEmpty()) {
            return SDKResult.Printer.NoDevice;
        }
        modo = 0;
        return SDKResult.Success;
    }

    @Implementation
    protected void nativeWifiConnect(String ssid, String password) {
        boolean ok = ssid != null && !ssid.isEmpty() && password != null && password.length() >= 8;
        if (ok) modo = 2;
        responder(() -> new ResponseBridge().onWifiConnectedCallback(ok ? SDKResult.Success : SDKResult.Fail, ssid, ok ? -50 : 0));
    }

    @Implementation
    protected void nativeWifiReconnect(String ssid, int flag) {
        responder(() -> new ResponseBridge().onWifiReconnectResultCallback(modo == 2 ? SDKResult.Success : SDKResult.Fail));
    }

    @Implementation
    protected void nativeGetWifiMacAddress() {
        responder(() -> new ResponseBridge().onGetWifiMacResultCallback(SDKResult.Success, "02:00:00:5A:71:01"));
    }

    @Implementation
    protected void nativeSetTypeface(Object typeface) {
    }

    @Implementation
    protected synchronized void nativeAppendStr1(String text, int textSize, int align, boolean bold, boolean italic) {
        linea(ALINEACION[align % 3] + " " + estilo(textSize, bold, italic) + text);
    }

    @Implementation
    protected synchronized void nativeAppendStr2(String left, String right, int textSize, boolean bold, boolean italic) {
        linea(estilo(textSize, bold, italic) + left + " | " + right);
    }

    @Implementation
    protected synchronized void nativeAppendStr3(String left, String center, String right, int textSize, boolean bold, boolean italic) {
        linea(estilo(textSize, bold, italic) + left + " | " + center + " | " + right);
    }

    @Implementation
    protected synchronized void nativeAppendLine(int height) {
        linea("[LINEA " + height + "]");
    }

    @Implementation
    protected synchronized void nativeAppendImage(byte[] data, int align) {
        linea("[IMAGEN " + (data == null ? 0 : data.length) + " bytes " + ALINEACION[align % 3] + "]");
    }

    @Implementation
    protected synchronized void nativeAppendGap(int height) {
        linea("[HUECO " + height + "]");
    }

    @Implementation
    protected synchronized void nativePrint(boolean cut) {
        int resultado;
        if (modo < 0) {
            resultado = SDKResult.Printer.NoDevice;
        } else {
            resultado = SDKResult.Success;
            try (FileWriter w = new FileWriter(papel, true)) {
                w.write(pagina + (cut ? "[CORTE]\n" : ""));
            } catch (IOException e) {
                resultado = SDKResult.Printer.Fault;
            }
            pagina.setLength(0);
        }
        int r = resultado;
        responder(() -> new ResponseBridge().onPrintResultCallback(r));
    }

    private static String estilo(int size, boolean bold, boolean italic) {
        return "(" + size + (bold ? " N" : "") + (italic ? " K" : "") + ") ";
    }

    private static void linea(String texto) {
        pagina.append(texto).append('\n');
    }

    private static void responder(Runnable llamada) {
        new Thread(llamada).start();
    }
}
