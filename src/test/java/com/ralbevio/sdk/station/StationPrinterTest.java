package com.ralbevio.sdk.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.ralbevio.sdk.station.enums.AlignEnum;
import com.ralbevio.sdk.station.enums.ConnectStatusEnum;
import com.ralbevio.sdk.station.printer.StationPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** StationPrinter con el stand-in de native-station: los resultados llegan por ResponseBridge. */
@RunWith(RobolectricTestRunner.class)
public class StationPrinterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Listeners add their results here. poll waits up to 2 s, so a missing callback fails the test
     * instead of blocking.
     */
    private final BlockingQueue<Object> respuestas = new ArrayBlockingQueue<>(4);

    @Test
    public void imprimeTrasConectarPorUsb() throws Exception {
        ShadowStationPrinter.reiniciar();
        StationPrinter impresora = StationPrinter.getInstance(app);
        impresora.initPrinter();
        // With no USB device the mode becomes CONNECT_ERROR, and print still reports NoDevice
        // through its callback.
        assertEquals(SDKResult.Printer.NoDevice, impresora.usbConnect());
        assertEquals(ConnectStatusEnum.CONNECT_ERROR, impresora.getCurrentMode());
        impresora.appendStr("sin impresora", 24, AlignEnum.LEFT, false, false);
        impresora.print(true, respuestas::add);
        assertEquals(SDKResult.Printer.NoDevice, respuestas.poll(2, TimeUnit.SECONDS));

        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(new UsbDevice.Builder("/dev/bus/usb/001/002", 0x2FB8, 0x2102, 7, 1, 2,
                "Ralbevio", "Station", "1.0", new android.hardware.usb.UsbConfiguration[0], "1", false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Default()), true);
        assertEquals(SDKResult.Success, impresora.usbConnect());
        assertEquals(ConnectStatusEnum.CONNECT_MODE_USB, impresora.getCurrentMode());

        impresora.initPrinter();
        impresora.appendStr("COMANDA 12", 32, AlignEnum.CENTER, true, false);
        impresora.appendStr("2 x Cafe", "3,00", 24, false, false);
        impresora.appendStr("Mesa", "4", "Sala", 24, false, true);
        impresora.appendLine(2);
        impresora.appendImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), AlignEnum.RIGHT);
        impresora.appendGap(10);
        impresora.print(true, respuestas::add);

        assertEquals(SDKResult.Success, respuestas.poll(2, TimeUnit.SECONDS));
        String papel = new String(Files.readAllBytes(new File(app.getFilesDir(), "station_paper.txt").toPath()), StandardCharsets.UTF_8);
        // The two- and three-column overloads join their columns with " | ", and the size and
        // flags go in parentheses.
        assertTrue(papel, papel.startsWith("CEN (32 N) COMANDA 12\n(24) 2 x Cafe | 3,00\n(24 K) Mesa | 4 | Sala\n[LINEA 2]\n[IMAGEN "));
        assertTrue(papel.endsWith(" bytes DER]\n[HUECO 10]\n[CORTE]\n"));
        assertTrue(!papel.contains("sin impresora"));
    }

    @Test
    public void wifiYDireccionMacPorSusListeners() throws Exception {
        StationPrinter impresora = StationPrinter.getInstance(app);
        // A password as short as "corta" gets Fail, and the mode stays unchanged; "clave-larga"
        // connects with result 0.
        impresora.wifiConnect("EL TEZO", "corta", (r, ssid, rssi) -> respuestas.add(r));
        assertEquals(SDKResult.Fail, respuestas.poll(2, TimeUnit.SECONDS));
        impresora.wifiConnect("EL TEZO", "clave-larga", (r, ssid, rssi) -> respuestas.add(ssid + " " + r));
        assertEquals("EL TEZO 0", respuestas.poll(2, TimeUnit.SECONDS));
        assertEquals(ConnectStatusEnum.CONNECT_MODE_WIFI, impresora.getCurrentMode());
        impresora.getWifiMacAddress((r, mac) -> respuestas.add(mac));
        assertEquals("02:00:00:5A:71:01", respuestas.poll(2, TimeUnit.SECONDS));
    }
}
