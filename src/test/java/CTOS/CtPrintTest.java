package CTOS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.binder.aidl.IPrinterAPI;
import android.binder.aidl.ServicioImpresoraCastles;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.net.InetAddress;
import java.util.concurrent.ExecutionException;

import static org.robolectric.Shadows.shadowOf;

/** CtPrint compone una pagina y la imprime por el servicio de impresora android.binder.printer. */
@RunWith(RobolectricTestRunner.class)
public class CtPrintTest {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();
    private final ServicioImpresoraCastles servicio = new ServicioImpresoraCastles();
    private CtPrint impresora;

    @Before
    public void servicioRegistrado() {
        // Registered before each new CtPrint, so every test starts with a fresh fake service.
        ShadowServiceManager.addBinderService("android.binder.printer", IPrinterAPI.class, servicio);
        impresora = new CtPrint();
    }

    @Test
    public void paginaConTextoImagenQrYCodigoDeBarras() throws Exception {
        impresora.initPage(200);
        impresora.drawText(0, 30, "MESA 4 - 2 x CAFE", 24);
        Bitmap qr = impresora.encodeToBitmap("https://eltezo.es/ticket/42", CtPrint.QR_CODE, 100, 100);
        Bitmap barras = impresora.encodeToBitmap("12345678", CtPrint.CODE_128, 200, 40);
        assertEquals(100, qr.getWidth());
        assertEquals(200, barras.getWidth());
        impresora.drawImage(qr, 0, 40);
        impresora.drawImage(barras, 120, 60);

        assertEquals(0, impresora.printPageEx());

        assertEquals(1, servicio.impreso.size());
        // One bit per dot: a 384-dot page of 200 rows is 384 * 200 / 8 = 9600 bytes.
        assertEquals(384 * 200 / 8, servicio.impreso.get(0).length);
        File png = new File(carpeta.getRoot(), "p.png"), jpg = new File(carpeta.getRoot(), "p.jpg");
        impresora.savePNG(png.getPath());
        impresora.saveJPEG(jpg.getPath());
        assertTrue(png.length() > 0 && jpg.length() > 0);
        // BMP de 24 bits: cabecera de 54 bytes y filas de 384 * 3 bytes
        File bmp = new File(carpeta.getRoot(), "p.bmp");
        impresora.saveBmp(bmp.getPath());
        byte[] b = java.nio.file.Files.readAllBytes(bmp.toPath());
        // A row of 384 * 3 = 1152 bytes is already a multiple of 4, so there is no padding: 54 +
        // 1152 * 200 = 230454 bytes.
        assertEquals(54 + 384 * 3 * 200, b.length);
        assertEquals('B', b[0]);
        assertEquals('M', b[1]);
        // Width is little-endian at offset 18; offset 28 holds the bits per pixel.
        assertEquals(384, (b[18] & 0xFF) | (b[19] & 0xFF) << 8);
        assertEquals(24, b[28]);
    }

    @Test
    public void estadoTemperaturaYNivelDeCalor() throws Exception {
        assertEquals(0, impresora.status());
        assertEquals(0, impresora.printGetTemperature());
        assertEquals(25, impresora.getTemperature());
        impresora.setHeatLevel(4);
        assertEquals(4, impresora.getHeatLevel());
        impresora.setHeatLevel(9);
        // 9 is out of range, so the level set before stays at 4.
        assertEquals("un nivel fuera de rango no se aplica", 4, impresora.getHeatLevel());

        servicio.papel = false;
        assertEquals(ServicioImpresoraCastles.SIN_PAPEL, impresora.status());
        try {
            // Without paper even reading the heat level throws, carrying the same status code.
            impresora.getHeatLevel();
            fail();
        } catch (CtPrinterException e) {
            assertEquals(ServicioImpresoraCastles.SIN_PAPEL, e.getCode());
        }
    }

    @Test
    public void paginaEstadoYCorteEnLaCunaPorWifi() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo red = ShadowWifiInfo.newInstance();
        shadowOf(red).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(red).setSSID("BAR_CLIENTES");
        shadowOf(wifi).setConnectionInfo(red);
        // Both addresses point at the loopback where the fake cradle listens; they are cleared in
        // finally so other tests do not see them.
        System.setProperty(CtPrint.TERMINAL_ADDR_PROPERTY, "127.0.0.1");
        System.setProperty(CtPrint.CRADLE_ADDR_PROPERTY, "127.0.0.1");
        try (CunaCastles cuna = new CunaCastles(8000, 250)) {
            try {
                // On the BAR_CLIENTES network connecting fails; after the switch to CASWIFI_01 it
                // succeeds.
                impresora.connect(CtPrint.INTERFACE_WIFI);
                fail("otra red wifi no llega a la cuna");
            } catch (ExecutionException e) {
                assertEquals("connect UnReachable", e.getCause().getMessage());
            }
            shadowOf(red).setSSID("CASWIFI_01");
            impresora.connect(CtPrint.INTERFACE_WIFI);
            impresora.setConfig(CtPrint.CONFIG_CUTPAPER, new byte[]{CtPrint.VALUE_CUTPARTIAL}, 1);
            assertEquals(CtPrint.VALUE_CUTPARTIAL, cuna.corte);

            impresora.initPage(200);
            impresora.drawText(0, 30, "MESA 4 - 2 x CAFE", 24);
            assertEquals(0, impresora.printPageEx());
            assertEquals(1, cuna.paginas.size());
            assertEquals(200 * CunaCastles.BYTES_FILA, cuna.paginas.get(0).length);
            // Once connected over wifi, pages go to the cradle and none reach the binder service.
            assertEquals(0, servicio.impreso.size());
            assertEquals(0, impresora.status());

            // The cradle takes one page here; the second is refused and status then reports no
            // paper.
            assertEquals("la cuna rechaza la pagina", -1, impresora.printPageEx());
            assertEquals("sin papel para la segunda pagina", 1, cuna.paginas.size());
            assertEquals(CtPrint.STATUS_NOPAPPER_ERR, impresora.status());
            impresora.disconnect();
        } finally {
            System.clearProperty(CtPrint.TERMINAL_ADDR_PROPERTY);
            System.clearProperty(CtPrint.CRADLE_ADDR_PROPERTY);
        }
    }
}
