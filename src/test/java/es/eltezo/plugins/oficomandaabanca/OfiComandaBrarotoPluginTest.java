package es.eltezo.plugins.oficomandaabanca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.braroto.tpvmobile.dll.AccesoDLL;
import com.braroto.tpvmobile.print.AndroidQuequePrinter;
import com.braroto.tpvmobile.print.IPrintListener;
import com.braroto.tpvmobile.print.PrintError;
import com.braroto.tpvmobile.print.PrintResult;
import com.braroto.tpvmobile.print.PrintTicket;
import com.braroto.tpvmobile.dll.ShadowAccesoDLL;
import com.ralbevio.sdk.cm5.deviceLibrary.Printer.Printer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import es.eltezo.oficomanda.Arranque;
import es.eltezo.oficomanda.ImprimirCopia;
import es.eltezo.oficomanda.R;

/** El plugin OfiComandaBraroto con el terminal embebido CM5 (stand-in de TpvMobileLibPUP16). */
@RunWith(RobolectricTestRunner.class)
public class OfiComandaBrarotoPluginTest {

    private Arranque app;

    @Before
    public void terminalNuevo() throws Exception {
        // The singleton device service and the DLL shadow keep state across tests; reset them so
        // one test's device never leaks into the next.
        ShadowAccesoDLL.reiniciar();
        ConnectedDeviceService.getInstance().setSelectedDevice(null);
        ConnectedDeviceService.getInstance().setSelectedPrinter(null);
        // CM5 is the embedded terminal with no Bluetooth PIN pad; initialize should pick it and
        // its Cm5Printer.
        app = Arranque.iniciar("CM5", null);
        inicializar();
    }

    private void inicializar() throws Exception {
        assertEquals("[OK Conexion establecida dispositivo Braroto]", app.llamar("OfiComandaBraroto", "initialize", "[]", 20000).toString());
    }

    private String papel() throws Exception {
        File papel = Printer.paper(app.getMain());
        // The paper file only exists after a first print, so an empty string means nothing was
        // printed.
        return papel.exists() ? new String(Files.readAllBytes(papel.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void initializeSeleccionaElTerminalYCobrarImprimeElTicket() throws Exception {
        assertEquals("CM5", ConnectedDeviceService.getInstance().getSelectedDevice().getLabel());
        assertTrue(ConnectedDeviceService.getInstance().getSelectedPrinter() instanceof Cm5Printer);

        // The argument is the amount, "--", then whether to print the ticket; a point or a comma
        // both work as decimal separator.
        assertEquals("[OK Cobrado]", app.llamar("OfiComandaBraroto", "cobrar", "[\"12.50--true\"]", 20000).toString());

        String papel = papel();
        assertTrue(papel, papel.contains("VENTA\n") && papel.contains("IMPORTE:    12,50 EUR"));
        assertTrue(papel.contains("- PARA EL ESTABLECIMIENTO -"));
        assertTrue("la copia pedida en RequestCopyDialog", papel.contains("- (COPIA) -"));
    }

    @Test
    public void initializeConPinPadBluetoothEmparejado() throws Exception {
        // The @Before already set up the CM5, so reset again before starting as an A920 with a
        // paired PIN pad.
        ShadowAccesoDLL.reiniciar();
        ConnectedDeviceService.getInstance().setSelectedDevice(null);
        app = Arranque.iniciar("A920", "BP50_123456");
        inicializar();

        assertEquals("BP50_123456", ConnectedDeviceService.getInstance().getSelectedDevice().getLabel());
        assertTrue(ConnectedDeviceService.getInstance().getSelectedPrinter() instanceof AndroidQuequePrinter);
        // la MP del PIN pad queda marcada por Device tras la inicializacion
        assertTrue(AccesoDLL.leerMemoria(app.getMain(), "MP").startsWith("10"));
        assertEquals("[OK Cobrado]", app.llamar("OfiComandaBraroto", "cobrar", "[\"7,05--false\"]", 20000).toString());
    }

    @Test
    public void cobrarSinDispositivoAbreLaSeleccionDelPinPad() throws Exception {
        ShadowAccesoDLL.reiniciar();
        ConnectedDeviceService.getInstance().setSelectedDevice(null);
        // No initialize here: cobrar itself has to open the PIN pad selection and pick the paired
        // one.
        app = Arranque.iniciar("A920", "BP50_9");

        assertEquals("[OK Cobrado]", app.llamar("OfiComandaBraroto", "cobrar", "[\"3.20--false\"]", 20000).toString());
        assertEquals("BP50_9", ConnectedDeviceService.getInstance().getSelectedDevice().getLabel());
        assertTrue(AccesoDLL.obtenerUltimosLogsHost(app.getMain()).contains("VENTA REF 000000000001 3,20"));
    }

    @Test
    public void cobrarConComaCobraSinImprimir() throws Exception {
        assertEquals("[OK Cobrado]", app.llamar("OfiComandaBraroto", "cobrar", "[\"7,05--false\"]", 20000).toString());

        assertTrue(AccesoDLL.obtenerUltimosLogsHost(app.getMain()).contains("VENTA REF 000000000001 7,05"));
        assertEquals("", papel());
    }

    @Test
    public void importeNoNumericoDaErrorSinAbrirLaVenta() throws Exception {
        // A non-numeric amount must fail before the sale screen opens, so no activity is left
        // behind.
        assertEquals("ERROR", app.llamar("OfiComandaBraroto", "cobrar", "[\"abc--false\"]", 3000).get(0).estado);
        assertNull(app.actividadAbierta());
    }

    @Test
    public void ventaRechazadaYCancelarDaError() throws Exception {
        // An empty list means the call is still pending on the sale screen; seguir waits for its
        // result.
        assertTrue(app.llamar("OfiComandaBraroto", "cobrar", "[\"0--false\"]", 3000).isEmpty());
        app.actividadAbierta().onBackPressed();
        assertEquals("volver tras el rechazo", "[ERROR texto Error]", app.seguir(5000).toString());

        assertTrue(app.llamar("OfiComandaBraroto", "cobrar", "[\"0--false\"]", 3000).isEmpty());
        Activity venta = app.actividadAbierta();
        EditText importe = venta.findViewById(R.id.activity_sale_amount);
        assertEquals("0.00", importe.getText().toString());
        // The amount field takes digits as cents: 1234 shows as 12.34.
        importe.setText("1234");
        assertEquals("12.34", importe.getText().toString());

        venta.findViewById(R.id.activity_sale_cancelaroperation_button).performClick();

        assertEquals("[ERROR texto Error]", app.seguir(5000).toString());
    }

    @Test
    public void imprimirTicketImprimeElTextoEnLaCm5() throws Exception {
        assertEquals("[OK Impreso]", app.llamar("OfiComandaBraroto", "imprimirTicket", "[\"Mesa 4\\n2 x Café\"]", 5000).toString());
        assertEquals("**Mesa 4**\n**2 x Café**\n" + Printer.CUT + "\n", papel());

        // si la impresora falla (el papel no se puede escribir) se informa del error, tambien al imprimir el ticket del cobro
        File papel = Printer.paper(app.getMain());
        // A directory in place of the paper file makes the stub's append fail with status -1.
        assertTrue(papel.delete() && papel.mkdir());
        assertEquals("[ERROR Error de impresion: -1]", app.llamar("OfiComandaBraroto", "imprimirTicket", "[\"Mesa 5\"]", 5000).toString());
        List<String> resultado = new ArrayList<>();
        PrintTicket ticket = new PrintTicket();
        ticket.setContentText("VENTA");
        // Cm5Printer is called directly to check that the same error reaches the listener used for
        // the sale ticket.
        new Cm5Printer().print("ticket", ticket, new IPrintListener() {
            @Override
            public void complete(PrintResult printResult) {
                resultado.add("impreso");
            }

            @Override
            public void error(PrintError printError) {
                resultado.add(printError.getMessage());
            }
        }, app.getMain());
        assertEquals("[Error de impresion: -1]", resultado.toString());
    }

    @Test
    public void imprimirCopiaSiImprimeYNoSoloTermina() throws Exception {
        // Both answers must finish with RESULT_OK; only the positive one prints, as the single
        // copy checked at the end shows.
        for (int boton : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            Intent intent = new Intent(app.getMain(), ImprimirCopia.class).putExtra("textoImprimir", "Copia mesa 4");
            ActivityController<ImprimirCopia> copia = Robolectric.buildActivity(ImprimirCopia.class, intent).setup();
            AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("¿Desea imprimir una copia?", shadowOf(dialogo).getMessage().toString());
            assertFalse(papel().contains("Copia mesa 4"));

            dialogo.getButton(boton).performClick();
            // Idle the main looper so work posted by the click runs before the checks.
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(copia.get().isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(copia.get()).getResultCode());
        }
        assertEquals("Copia mesa 4\n" + Printer.CUT + "\n", papel());
    }
}
