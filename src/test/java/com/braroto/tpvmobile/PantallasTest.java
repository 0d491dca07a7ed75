package com.braroto.tpvmobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braroto.TpvMobileBraroto.R;
import com.braroto.tpvmobile.config.DeviceConfig;
import com.braroto.tpvmobile.config.IConfigTransactionListener;
import com.braroto.tpvmobile.connection.IConnectionTransactionListener;
import com.braroto.tpvmobile.connection.TransactionResult;
import com.braroto.tpvmobile.connection.operation.Sale;
import com.braroto.tpvmobile.devices.adapter.BluetoothAsynctask;
import com.braroto.tpvmobile.dll.AccesoDLL;
import com.braroto.tpvmobile.dll.ShadowAccesoDLL;
import com.braroto.tpvmobile.error.ErrorConfig;
import com.braroto.tpvmobile.error.UnableToConnect;
import com.braroto.tpvmobile.print.IPrintListener;
import com.braroto.tpvmobile.print.PrintError;
import com.braroto.tpvmobile.print.PrintResult;
import com.braroto.tpvmobile.print.PrintTicket;
import com.braroto.tpvmobile.print.Printer;
import com.braroto.tpvmobile.screen.InitializationView;
import com.braroto.tpvmobile.screen.PrintingLogsManager;
import com.braroto.tpvmobile.screen.SelectDeviceActivity;
import com.braroto.tpvmobile.screen.SendingTransactionActivity;
import com.braroto.tpvmobile.service.ScreenService;
import com.braroto.tpvmobile.service.StackService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import es.eltezo.oficomanda.MainActivityBraroto;
import es.eltezo.plugins.oficomandaabanca.ConnectedDeviceService;

/** Pantallas de la libreria: seleccion e inicializacion del dispositivo, tickets y mantenimiento. */
@RunWith(RobolectricTestRunner.class)
public class PantallasTest {

    private final ConnectedDeviceService seleccion = ConnectedDeviceService.getInstance();

    @Before
    public void terminalNuevo() {
        // The selection, printer and screen config live in singletons and would leak between
        // tests.
        ShadowAccesoDLL.reiniciar();
        seleccion.setSelectedDevice(null);
        seleccion.setSelectedPrinter(null);
        ScreenService.getInstance().setSendingTransactionConfig(null);
    }

    private static void esperar(BooleanSupplier hecho) throws InterruptedException {
        // Up to 2000 x 10 ms, about 20 s, idling the main looper each round so posted work runs;
        // the last idle flushes callbacks before the assert.
        for (int i = 0; i < 2000 && !hecho.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no termino a tiempo", hecho.getAsBoolean());
    }

    private Activity seleccionar(String modelo) {
        ShadowBuild.setModel(modelo);
        new MainActivityBraroto();
        // The selection screen reads its target from StackService, so this must be set before the
        // Activity is built.
        StackService.getInstance().setDataForSendingConnection(new StackService.DataForSendingConnection(seleccion, null, null, null));
        return Robolectric.buildActivity(SelectDeviceActivity.class).setup().get();
    }

    private static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    @Test
    public void terminalEmbebidoSeInicializaSoloYSeSelecciona() throws Exception {
        Activity pantalla = seleccionar("CM5");
        esperar(pantalla::isFinishing);

        assertEquals("CM5", seleccion.getSelectedDevice().getLabel());
        assertEquals("123456789", seleccion.getSelectedDevice().getConfig().getCommerce().getNumber());
        InitializationView pasos = pantalla.findViewById(R.id.initializationView);
        RecyclerView lista = pasos.findViewById(R.id.rv_steps);
        // 17 steps listed; posicionPivote 16 is the last index, so every step finished.
        assertEquals(17, lista.getAdapter().getItemCount());
        assertEquals("el ultimo paso (20) completado", 16, pasos.posicionPivote);
        assertEquals("Inicializando el terminal", texto(pasos, R.id.mainTitle));
    }

    @Test
    public void pinPadBluetoothElegidoSeInicializa() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice pinpad = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(pinpad).setName("BP50C_778");
        BluetoothDevice otro = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(otro).setName("Auriculares");
        shadowOf(adapter).setBondedDevices(new java.util.HashSet<>(java.util.Arrays.asList(pinpad, otro)));
        shadowOf(adapter).setEnabled(true);
        Activity pantalla = seleccionar("A920");

        ListView lista = pantalla.findViewById(R.id.activity_devices_available_devices);
        // Of the two bonded devices only the PIN pad is listed.
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("BP50C_778", lista.getAdapter().getItem(0));
        lista.performItemClick(null, 0, 0);
        // Confirms the prompt; initialisation then ends in an appcompat AlertDialog, which is what
        // the wait looks for.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        esperar(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);

        androidx.appcompat.app.AlertDialog completado = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        TextView mensaje = completado.findViewById(android.R.id.message);
        assertTrue(mensaje.getText().toString(), mensaje.getText().toString().contains("PIN pad MT")
                && mensaje.getText().toString().contains("123456789-BAR EL TEZO"));
        completado.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(pantalla).getResultCode());
        assertEquals("BP50C_778", seleccion.getSelectedDevice().getLabel());
        assertNull("el PIN pad no trae impresora", seleccion.getSelectedDevice().getPrinter());

        // una orden que falla no deja abierto el puente con el PIN pad
        try {
            seleccion.getSelectedDevice().send(() -> {
                throw new IllegalStateException("orden fallida");
            });
        } catch (IllegalStateException esperado) {
        }
        // After the failed command the bridge socket must be closed: read returns -1 within the 3
        // s timeout instead of blocking.
        Socket dll = puenteDeLaLibreria();
        dll.setSoTimeout(3000);
        assertEquals(-1, dll.getInputStream().read());
    }

    private static Socket puenteDeLaLibreria() throws Exception {
        // The bridge socket is a private static field of the shadow, read by reflection.
        Field puente = ShadowAccesoDLL.class.getDeclaredField("puente");
        puente.setAccessible(true);
        return (Socket) puente.get(null);
    }

    @Test
    public void puenteBluetoothPasaPaquetesEnterosYTerminaSiCaeElPinPad() throws Exception {
        BluetoothSocket pinpad = Shadow.newInstanceOf(BluetoothSocket.class);
        BluetoothAsynctask puente = new BluetoothAsynctask();
        puente.vdStartComunication(pinpad);
        esperar(puente::isStartComunication);
        Socket dll = puenteDeLaLibreria();
        dll.setSoTimeout(3000);

        // del PIN pad a la libreria solo llegan los bytes del paquete: DLE STX, datos, DLE ETX y el checksum
        byte[] paquete = {0x10, 0x02, 'O', 'K', 0x10, 0x03, 0x55, 0x66};
        shadowOf(pinpad).getInputStreamFeeder().write(paquete);
        byte[] recibido = new byte[paquete.length];
        new DataInputStream(dll.getInputStream()).readFully(recibido);
        assertArrayEquals(paquete, recibido);
        // The pause lets any stray bytes through, so available 0 proves nothing beyond the packet
        // was forwarded.
        Thread.sleep(200);
        assertEquals(0, dll.getInputStream().available());

        // de la libreria al PIN pad llega entero un envio mayor que el buffer de lectura
        byte[] largo = new byte[5000];
        Arrays.fill(largo, (byte) 'x');
        dll.getOutputStream().write(largo);
        byte[] alPinPad = new byte[largo.length];
        // readFully blocks until all 5000 bytes arrive, so a lost chunk ends in a hang rather than
        // a mismatch.
        new DataInputStream(shadowOf(pinpad).getOutputStreamSink()).readFully(alPinPad);
        assertArrayEquals(largo, alPinPad);

        // el PIN pad se desconecta a mitad de un paquete: el puente termina
        shadowOf(pinpad).getInputStreamFeeder().write(new byte[]{0x10, 0x02, 'A'});
        // Closing the feeder ends the PIN pad stream mid-packet; the bridge must stop rather than
        // wait for the rest.
        shadowOf(pinpad).getInputStreamFeeder().close();
        esperar(() -> !puente.bIsRunning());
    }

    @Test
    public void sinRedMuestraElErrorTres() throws Exception {
        ConnectivityManager red = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, which the screen reports instead of
        // initialising.
        shadowOf(red).setActiveNetworkInfo(null);
        Activity pantalla = seleccionar("CM5");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Sin conexión de red", texto(pantalla.getWindow().getDecorView(), R.id.report));
        assertNull(seleccion.getSelectedDevice());
    }

    @Test
    public void inicializacionFallidaMuestraSuErrorYReintentar() throws Exception {
        // With the server unavailable the screen shows the error, stays open and offers retry.
        ShadowAccesoDLL.servidorDisponible = false;
        Activity pantalla = seleccionar("CM5");
        InitializationView pasos = pantalla.findViewById(R.id.initializationView);
        esperar(() -> pasos.findViewById(R.id.result).getVisibility() == View.VISIBLE);
        assertEquals("Error de comunicación con el centro autorizador", texto(pasos, R.id.report));
        assertFalse(pantalla.isFinishing());

        // Retrying on the same screen must succeed once the server is back, without rebuilding the
        // Activity.
        ShadowAccesoDLL.servidorDisponible = true;
        pasos.findViewById(R.id.reintentar).performClick();
        esperar(pantalla::isFinishing);
        assertEquals("CM5", seleccion.getSelectedDevice().getLabel());
    }

    /** Impresora de un llamante: anota lo impreso y falla la primera vez. */
    static class ImpresoraDePrueba extends Printer {
        final List<String> impreso = new ArrayList<>();
        boolean fallar = true;

        @Override
        public void print(String titulo, PrintTicket ticket, IPrintListener listener, Activity activity) {
            // Only the first call fails; later calls record title, text and footer.
            if (fallar) {
                fallar = false;
                listener.error(new PrintError("Sin papel"));
                return;
            }
            impreso.add(titulo + ":" + ticket.getContentText() + ticket.getFooter());
            listener.complete(new PrintResult());
        }
    }

    private Activity ventaConTicket(ImpresoraDePrueba impresora, boolean original) throws Exception {
        Activity host = seleccionar("CM5");
        esperar(host::isFinishing);
        seleccion.setSelectedPrinter(impresora);
        if (original) {
            // Auto-print prints the original as soon as the sale completes; without it printing
            // waits for the button.
            ScreenService.getInstance().setSendingTransactionConfig(v -> v.setAutoPrint(true));
        }
        TransactionResult[] r = new TransactionResult[1];
        Activity origen = Robolectric.buildActivity(Activity.class).setup().get();
        SendingTransactionActivity.openActivityForSend(origen, seleccion, new Sale(origen, new java.math.BigDecimal("20.00")),
                new IConnectionTransactionListener() {
                    public void error(UnableToConnect err) { }
                    public void error(TransactionResult err) { }
                    public void complete(TransactionResult result) { r[0] = result; }
                    public void paramsUpdated(int n) { }
                }, null, null);
        Activity pantalla = Robolectric.buildActivity(SendingTransactionActivity.class,
                shadowOf(origen).getNextStartedActivityForResult().intent).setup().get();
        esperar(() -> r[0] != null);
        return pantalla;
    }

    @Test
    public void originalConErrorReintentoYCopia() throws Exception {
        ImpresoraDePrueba impresora = new ImpresoraDePrueba();
        ventaConTicket(impresora, true);

        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("Sin papel", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) error).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting the error retries the print, which now succeeds.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, impresora.impreso.size());
        assertTrue(impresora.impreso.get(0).startsWith("ticket:CCA: ENTIDAD DE PRUEBAS"));
        // The original is the merchant's; the copy offered next is for the customer.
        assertTrue(impresora.impreso.get(0).contains("- PARA EL ESTABLECIMIENTO -"));

        AlertDialog copia = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("¿Desea imprimir una copia?", ((TextView) copia.findViewById(android.R.id.message)).getText().toString());
        copia.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, impresora.impreso.size());
        assertTrue(impresora.impreso.get(1).startsWith("copia:") && impresora.impreso.get(1).contains("- PARA EL CLIENTE -"));
    }

    @Test
    public void botonImprimirOfreceCopiasYAnadeElLogDelHost() throws Exception {
        ImpresoraDePrueba impresora = new ImpresoraDePrueba();
        impresora.fallar = false;
        Activity pantalla = ventaConTicket(impresora, false);
        // The setting is held by a shared instance, so it is switched off again at the end.
        PrintingLogsManager.getInstance(pantalla).setPrintingLogs(true);

        pantalla.findViewById(R.id.transaction_btns).findViewById(R.id.printButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.merchant_copy).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, impresora.impreso.size());
        String copia = impresora.impreso.get(0);
        assertTrue(copia, copia.startsWith("copia:") && copia.contains("- PARA EL ESTABLECIMIENTO -") && copia.contains("- (COPIA) -"));
        // The host log carries the sale reference and the amount with a comma decimal.
        assertTrue("log del host en el pie", copia.contains("VENTA REF 000000000001 20,00"));
        PrintingLogsManager.getInstance(pantalla).setPrintingLogs(false);
    }

    @Test
    public void mantenimientoDelDispositivo() throws Exception {
        Activity pantalla = seleccionar("CM5");
        esperar(pantalla::isFinishing);
        Device device = seleccion.getSelectedDevice();
        List<Object> respuestas = Collections.synchronizedList(new ArrayList<>());
        IConfigTransactionListener config = new IConfigTransactionListener() {
            public void inicioDeFase(int i) { }
            public void finalDeFase(int i) { }
            public void error(ErrorConfig e) { respuestas.add(e.getStatus()); }
            public void complete(DeviceConfig c) { respuestas.add(c.getCommerce().getName()); }
        };

        // The three calls answer asynchronously in any order, so the test waits for three answers
        // and checks with containsAll.
        device.checkDeviceConfiguration(config);
        device.reloadConfig(config, pantalla);
        device.prepareTransaction(respuestas::add);
        esperar(() -> respuestas.size() == 3);
        assertTrue(respuestas.toString(), respuestas.containsAll(java.util.Arrays.asList("BAR EL TEZO", 0)));

        String mp = AccesoDLL.leerMemoria(pantalla, "MP");
        // The new value is stored under MP with the given suffix, read back as MP_IT000000001.
        AccesoDLL.sobreescribirMemoria(pantalla, "MP", "X" + mp, "IT000000001");
        assertEquals("X" + mp, AccesoDLL.leerMemoria(pantalla, "MP_IT000000001"));

        respuestas.clear();
        device.terminate(true, new ITerminateListener() {
            public void error(Exception e) { respuestas.add(e); }
            public void terminateReady() { respuestas.add("terminado"); }
        });
        esperar(() -> respuestas.size() == 1);
        // Once terminated, checking the configuration fails with ERROR_NO_EN_TELECARGA.
        device.checkDeviceConfiguration(config);
        esperar(() -> respuestas.size() == 2);
        assertEquals(java.util.Arrays.asList("terminado", ErrorConfig.ERROR_NO_EN_TELECARGA), respuestas);

        device.deleteLocalData(pantalla);
        // After deleting local data, reading MP returns the library's not-found text rather than
        // throwing.
        assertEquals("No hay ningún fichero con ese identificador", AccesoDLL.leerMemoria(pantalla, "MP"));
    }
}
