package com.cydalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.os.SystemClock;

import com.cydalin.port.UsbPort;
import com.cydalin.port.WifiPort;
import com.ralbevio.station.injector.Injector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** SDKs de impresora usados como librerias desde el codigo de un llamante. */
@RunWith(RobolectricTestRunner.class)
public class SdkImpresorasTest {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    @Test
    public void etiquetaEnElPuertoFicheroYEstadoDifundido() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Given a folder path, prn_Connect writes the job to CydaLin.dat inside it.
        String ruta = carpeta.newFolder("etiquetas").getPath().toLowerCase();
        ZQLabelAutoStatusSDK sdk = new ZQLabelAutoStatusSDK(app);

        assertEquals(0, sdk.prn_Connect(ruta));
        sdk.prn_PageSetup(400, 600);
        sdk.prn_DrawText(10, 10, "MESA 4", "3", 0, 0, 1, 0, 0);
        sdk.prn_DrawLine(2, 0, 50, 600, 50);
        sdk.prn_DrawBox(1, 0, 0, 600, 400);
        sdk.prn_DrawBarcode(10, 100, "123456", 4, 0, 2, 60);
        sdk.prn_DrawBarcode(300, 100, "MESA4", 19, 0, 0, 6);
        sdk.prn_PrintBitmap(0, 200, android.graphics.Bitmap.createBitmap(16, 8, android.graphics.Bitmap.Config.ARGB_8888));
        assertEquals(0, sdk.prn_PagePrint(0));
        // StatusMonitor starts asynchronously after printing, so this waits up to 1 s for it to
        // show up in a thread stack.
        for (int i = 0; i < 100 && !sondeando(); i++) Thread.sleep(10);
        assertTrue("StatusMonitor consulta el puerto", sondeando());
        sdk.prn_DisConnect();
        // prn_DisConnect stops the monitor, but not at once; the wait is up to 3 s.
        esperarFinDelSondeo();
        assertTrue("prn_DisConnect termina la consulta", !sondeando());

        String dat = new String(Files.readAllBytes(new File(ruta, "CydaLin.dat").toPath()), StandardCharsets.ISO_8859_1);
        // PageSetup(400, 600) gives height 400 in the "!" header and PAGE-WIDTH 600. DrawLine and
        // DrawBox move their first argument (thickness) to the end of the command.
        assertTrue(dat, dat.contains("! 0 200 200 400 1\r\nPAGE-WIDTH 600\r\n") && dat.contains("MESA 4")
                && dat.contains("LINE 0 50 600 50 2") && dat.contains("BOX 0 0 600 400 1"));
        // Here type 4 writes BARCODE 128 and type 19 writes a PDF-417 block closed by ENDPDF.
        assertTrue(dat, dat.contains("BARCODE 128 2 1 60 10 100 123456\r\n")
                && dat.contains("BARCODE PDF-417 300 100 XD 1 YD 6\r\nMESA4\r\nENDPDF\r\n"));
        // el bitmap: orden CG (bytes por fila, filas, x, y) y filas de 32 puntos (4 bytes) por 8 filas, un bit por punto
        String imagen = dat.substring(dat.indexOf("ENDPDF\r\n") + 8, dat.indexOf("GAP-SENSE"));
        // 4 bytes × 8 rows = 32 zero bytes, because a new bitmap has no dark dots.
        assertEquals("CG 4 8 0 200 " + new String(new char[32]) + "\r\n", imagen);
        assertTrue(dat.endsWith("GAP-SENSE\r\nFORM\r\nPRINT\r\n"));
        List<Intent> difundidos = shadowOf(app).getBroadcastIntents();
        assertEquals("com.cydalin.LabelJSONSDK.PRINTER_STATUS", difundidos.get(difundidos.size() - 1).getAction());
    }

    @Test
    public void elPuertoSegunLaCadenaDeConexion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        java.io.ByteArrayOutputStream recibido = new java.io.ByteArrayOutputStream();
        // Port 0 lets the system pick a free port.
        try (ServerSocket impresora = new ServerSocket(0)) {
            Thread servidor = new Thread(() -> {
                try (Socket conexion = impresora.accept()) {
                    byte[] peticion = new byte[3];
                    new java.io.DataInputStream(conexion.getInputStream()).readFully(peticion);
                    if (peticion[0] == 0x1D && peticion[1] == 'I') conexion.getOutputStream().write("_ZQ1\0".getBytes(StandardCharsets.US_ASCII));
                    byte[] b = new byte[4096];
                    for (int n; (n = conexion.getInputStream().read(b)) > 0; ) recibido.write(b, 0, n);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            servidor.start();
            String wifi = "127.0.0.1:" + impresora.getLocalPort();
            ZQLabelAutoStatusSDK sdk = new ZQLabelAutoStatusSDK(app);
            assertEquals(0, sdk.prn_Connect(wifi));
            assertEquals("el ID que responde a GS I", "ZQ1", sdk.prn_GetDeviceID());
            sdk.prn_PageSetup(100, 400);
            assertEquals(0, sdk.prn_PagePrint(0));
            sdk.prn_DisConnect();
            // The timeout keeps a server thread that never ends from hanging the test.
            servidor.join(3000);
            esperarFinDelSondeo();
            // A host:port string selects the network port and must not be created as a folder.
            assertTrue("no es una carpeta", !new File(wifi).exists());
        }
        assertTrue(recibido.toString("ISO-8859-1"), recibido.toString("ISO-8859-1").startsWith("! 0 200 200 100 1\r\nPAGE-WIDTH 400\r\n"));

        carpeta.newFile("ttyS3");
        // Redirects the serial device folder so ttyS3 is a plain file. It is cleared in finally so
        // other tests see the default.
        System.setProperty("cydalin.serial.dir", carpeta.getRoot().getPath());
        try {
            ZQLabelAutoStatusSDK sdk = new ZQLabelAutoStatusSDK(app);
            assertEquals(0, sdk.prn_Connect("ttyS3:9600"));
            sdk.prn_PageSetup(100, 400);
            assertEquals(0, sdk.prn_PagePrint(0));
            sdk.prn_DisConnect();
            esperarFinDelSondeo();
            String serie = new String(Files.readAllBytes(new File(carpeta.getRoot(), "ttyS3").toPath()), StandardCharsets.ISO_8859_1);
            assertTrue(serie, serie.contains("! 0 200 200 100 1\r\n"));
            // "TTYMT2" maps to the file ttyMT2. Without it Connect returns -1; once it exists, the
            // already disconnected sdk can connect again.
            assertEquals("sin dispositivo", -1, new ZQLabelAutoStatusSDK(app).prn_Connect("TTYMT2:9600"));
            carpeta.newFile("ttyMT2");
            assertEquals(0, sdk.prn_Connect("TTYMT2:9600"));
            sdk.prn_DisConnect();
        } finally {
            System.clearProperty("cydalin.serial.dir");
        }
    }

    private static void esperarFinDelSondeo() throws InterruptedException {
        for (int i = 0; i < 300 && sondeando(); i++) Thread.sleep(10);
    }

    /**
     * The monitor thread is not exposed, so it is detected by its class name appearing in any live
     * stack.
     */
    private static boolean sondeando() {
        for (StackTraceElement[] pila : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : pila) {
                if (e.getClassName().equals("com.cydalin.StatusMonitor")) return true;
            }
        }
        return false;
    }

    @Test
    public void llaveDallasPorElPuertoSerie() throws Exception {
        File dispositivo = carpeta.newFile("ttyS3");
        // The file contents are what GetDallasKeyData reads as the key.
        Files.write(dispositivo.toPath(), new byte[]{0x01, 0x23, 0x45, 0x67});
        System.setProperty("cydalin.serial.dir", carpeta.getRoot().getPath());
        try {
            DallasKeySDK dallas = new DallasKeySDK();
            // SendData before Init fails with -1.
            assertEquals(-1, dallas.SendData(new byte[]{1}, 0));
            assertEquals(0, dallas.Init("ttyS3", 9600));
            byte[] llave = new byte[4];
            assertEquals(4, dallas.GetDallasKeyData(llave, 500));
            assertEquals(0x67, llave[3]);
            // The length argument limits the send, so 2 of the 3 bytes go out.
            assertEquals(2, dallas.SendData(new byte[]{0x33, 0x44, 0x55}, 2));
            assertEquals(0, dallas.Clear());
            dallas.unInit();
            assertEquals(-1, new DallasKeySDK().Init("ttyNoExiste", 9600));
        } finally {
            System.clearProperty("cydalin.serial.dir");
        }
    }

    @Test
    public void puertoWifiHablaConLaImpresora() throws Exception {
        try (ServerSocket impresora = new ServerSocket(0)) {
            WifiPort wifi = new WifiPort("127.0.0.1", impresora.getLocalPort());
            // open succeeds before accept, because the connection waits in the server backlog.
            assertEquals(0, wifi.open());
            try (Socket conexion = impresora.accept()) {
                assertEquals(3, wifi.write("ABC".getBytes(StandardCharsets.US_ASCII)));
                byte[] recibido = new byte[3];
                assertEquals(3, conexion.getInputStream().read(recibido));
                assertEquals("ABC", new String(recibido, StandardCharsets.US_ASCII));
                conexion.getOutputStream().write(new byte[]{0x12});
                byte[] estado = new byte[1];
                assertEquals(1, wifi.read(estado, 1, 1000));
            }
            wifi.close();
            int libre = impresora.getLocalPort();
            impresora.close();
            // Once the server is closed, nothing listens on that port, so open returns non-zero.
            assertTrue(new WifiPort("127.0.0.1", libre).open() != 0);
            assertEquals("sin impresoras que respondan no devuelve las subredes", 0, new WifiPort("", 0).getPortNames(false).length);
        }
    }

    @Test
    public void puertoUsbPidePermisoYEscribe() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UsbInterface interfaz = new UsbInterface(0, 0, "impresora", 7, 1, 2);
        // Endpoint 0x81 is bulk IN and 0x01 is bulk OUT (type 2).
        interfaz.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, 2, 64, 0), new UsbEndpoint(0x01, 2, 64, 0)});
        UsbConfiguration configuracion = new UsbConfiguration(1, "config", 0, 0);
        configuracion.setInterfaces(new Parcelable[]{interfaz});
        UsbDevice impresora = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1CBE, 0x0003, 0xFF, 0, 0,
                "CydaLin", "ZQ", "1.0", new UsbConfiguration[]{configuracion}, "1", false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Default());
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // The device is added without permission. The thread below grants it after 300 ms, so
        // open() must wait for the grant.
        shadowOf(usb).addOrUpdateUsbDevice(impresora, false);
        // el usuario concede el permiso mientras UsbPermissionTask espera
        new Thread(() -> {
            SystemClock.sleep(300);
            shadowOf(usb).addOrUpdateUsbDevice(impresora, true);
        }).start();

        UsbPort puerto = new UsbPort(app, 0);
        puerto.setOption(1, "true"); // un cero delante de cada envio, aunque el modelo no lo pida
        assertEquals(0, puerto.open());
        assertEquals(4, puerto.write("ABCD".getBytes(StandardCharsets.US_ASCII)));
        // The connection field is private and is read only to get the bytes the shadow recorded.
        Field conexion = UsbPort.class.getDeclaredField("connection");
        conexion.setAccessible(true);
        // 5 bytes: the forced leading zero plus "ABCD".
        byte[] enviado = new byte[5];
        shadowOf((UsbDeviceConnection) conexion.get(puerto)).readOutgoingData(enviado);
        assertEquals("\0ABCD", new String(enviado, StandardCharsets.US_ASCII));
        assertEquals(0, puerto.isReady());

        shadowOf(usb).removeUsbDevice(impresora);
        // Removing the device makes isReady report -1 on the open port.
        assertEquals("desconectada", -1, puerto.isReady());
        puerto.close();
        assertEquals(-1, new UsbPort(app, 0).open());
    }

    @Test
    public void inyectorDeDex() throws Exception {
        try {
            Injector.inject(null, new String[]{"a.dex"});
            fail();
        } catch (RuntimeException e) {
            assertEquals("Context is null", e.getMessage());
        }
        // An empty dex list returns without touching the class loader.
        Injector.inject(RuntimeEnvironment.getApplication(), new String[0]);
        try {
            // The Robolectric class loader has no pathList field, so the reflective lookup fails.
            Injector.inject(RuntimeEnvironment.getApplication(), new String[]{carpeta.newFile("extra.dex").getPath()});
            fail("un class loader que no es de dex no admite dex");
        } catch (NoSuchFieldException | NoSuchMethodException e) {
            assertTrue(e.getMessage().contains("pathList"));
        }
    }
}
