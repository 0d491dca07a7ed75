package com.braroto.tpvmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.braroto.TpvMobileBraroto.R;
import com.braroto.tpvmobile.connection.IConnectionTransactionListener;
import com.braroto.tpvmobile.connection.TransactionResult;
import com.braroto.tpvmobile.connection.TransactionType;
import com.braroto.tpvmobile.connection.operation.*;
import com.braroto.tpvmobile.connection.operation.model.Receipt;
import com.braroto.tpvmobile.dll.ShadowAccesoDLL;
import com.braroto.tpvmobile.error.UnableToConnect;
import com.braroto.tpvmobile.screen.SendingTransactionActivity;
import com.braroto.tpvmobile.service.TpvLoaderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import com.braroto.tpvmobile.devices.GenericTcpDeviceFactory;
import com.braroto.tpvmobile.devices.IDeviceListener;
import com.braroto.tpvmobile.models.UpdateParamsResultEvent;

import es.eltezo.oficomanda.MainActivityBraroto;
import es.eltezo.plugins.oficomandaabanca.Cm5Printer;
import es.eltezo.plugins.oficomandaabanca.ConnectedDeviceService;

/** Operaciones con tarjeta de la libreria TPV, abiertas con SendingTransactionActivity.openActivityForSend. */
@RunWith(RobolectricTestRunner.class)
public class OperacionesTest {

    private Activity host;
    private final List<UpdateParamsResultEvent> parametros = java.util.Collections.synchronizedList(new ArrayList<>());
    private final ConnectedDeviceService seleccion = ConnectedDeviceService.getInstance();

    @Before
    public void terminalInicializado() throws Exception {
        // Resets the shadowed library so references, totals and sessions do not carry over between
        // tests.
        ShadowAccesoDLL.reiniciar();
        // The model matches the "CM5" name the factory below is registered for.
        ShadowBuild.setModel("CM5");
        new MainActivityBraroto();
        TpvLoaderService.getInstance().register(new GenericTcpDeviceFactory(new String[]{"CM5"}, "localhost", 9999, new Cm5Printer(), new IDeviceListener() {
            public void before(Event event) { }
            public void complete(Event event) { }
            public void error(Event event) { }
            // Updates are collected in a synchronized list because informes polls it from the test
            // thread without idling the looper.
            public void paramsUpdated(Event event) { parametros.add((UpdateParamsResultEvent) event.getData()); }
        }));
        host = Robolectric.buildActivity(Activity.class).setup().get();
        List<Device> enlazado = new ArrayList<>();
        // bind reports the device through the callback; the loop idles the main looper until it
        // arrives, up to about 5 s (500 x 10 ms).
        TpvLoaderService.getInstance().usedAndroidFactory().availabes()[0].bind(enlazado::add, null, host);
        for (int i = 0; i < 500 && enlazado.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // get(0) throws if binding did not finish in time, failing the setup.
        seleccion.setSelectedDevice(enlazado.get(0));
        seleccion.setSelectedPrinter(enlazado.get(0).getPrinter());
    }

    /** Abre la operacion como lo haria la app y devuelve el resultado (o el codigo de error) y la pantalla. */
    private Object[] enviar(Function<Activity, ConnectionOperation> operacion, boolean respaldo) throws Exception {
        // Slot 0 holds a TransactionResult on success or an error code otherwise; slot 1 holds the
        // screen.
        Object[] salida = new Object[2];
        // The operation is built with the same host Activity that starts the screen.
        SendingTransactionActivity.openActivityForSend(host, seleccion, operacion.apply(host), new IConnectionTransactionListener() {
            public void error(UnableToConnect err) { salida[0] = err.getErrorCode(); }
            public void error(TransactionResult err) { salida[0] = err.getError(); }
            public void complete(TransactionResult result) { salida[0] = result; }
            public void paramsUpdated(int n) { }
        }, null, null, respaldo);
        // openActivityForSend only starts an Intent; the screen must be built from it for the
        // operation to run.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        Activity pantalla = Robolectric.buildActivity(SendingTransactionActivity.class, intent).setup().get();
        // Presses continue on the signature dialog whenever it shows, since the sale waits on it;
        // gives up after about 5 s.
        for (int i = 0; i < 500 && salida[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog firma = ShadowDialog.getLatestDialog();
            if (firma != null && firma.isShowing() && firma.findViewById(R.id.signatureContinueButton) != null) {
                firma.findViewById(R.id.signatureContinueButton).performClick();
            }
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        salida[1] = pantalla;
        return salida;
    }

    private TransactionResult completa(Function<Activity, ConnectionOperation> operacion, TransactionType tipo, String importe) throws Exception {
        Object[] r = enviar(operacion, false);
        assertTrue(String.valueOf(r[0]), r[0] instanceof TransactionResult);
        TransactionResult t = (TransactionResult) r[0];
        assertEquals(tipo, t.getType());
        if (importe != null) assertEquals(new BigDecimal(importe), t.getAmount());
        TextView ticket = ((Activity) r[1]).findViewById(R.id.ticket);
        // Every completed operation must show a ticket from the test entity.
        assertTrue(ticket.getText().toString().contains("CCA: ENTIDAD DE PRUEBAS"));
        return t;
    }

    @Test
    public void pagos() throws Exception {
        TransactionResult venta = completa(a -> new Sale(a, new BigDecimal("150.00")), TransactionType.SALE, "150.00");
        // Reference and authorization code have fixed lengths of 12 and 6.
        assertEquals(12, venta.getReference().length());
        assertEquals(6, venta.getAuthorizationCode().length());
        assertNotNull("firma del cliente en el ticket", venta.getSignature());
        completa(a -> new Sale(a, new BigDecimal("20.00"), 3), TransactionType.SALE, "20.00");
        TransactionResult pre = completa(a -> new PreAuthorization(a, new BigDecimal("80.00")), TransactionType.PREAUTHORIZATION, null);
        // The confirmation uses the preauthorization's reference and may be for less than the
        // 80.00 held.
        completa(a -> new ConfirmationCharge(a, new BigDecimal("75.00"), pre.getReference()), TransactionType.PREAUTHORIZATION_CONFIRMATION, "75.00");
        completa(a -> new CashWithdraw(a, new BigDecimal("60.00")), TransactionType.CASH_WITHDRAW, "60.00");
        Receipt recibo = new Receipt();
        recibo.setAmount(new BigDecimal("33.10"));
        completa(a -> new CollectReceipt(a, recibo), TransactionType.SALE, "33.10");
        completa(a -> new PrepaidRechargeCard(a, new BigDecimal("10.00")), TransactionType.PREPAID_RECHARGE, "10.00");
        completa(a -> new PrepaidRechargeCash(a, new BigDecimal("5.00")), TransactionType.PREPAID_RECHARGE, "5.00");
    }

    @Test
    public void anulacionesYRechazos() throws Exception {
        TransactionResult venta = completa(a -> new Sale(a, new BigDecimal("40.00")), TransactionType.SALE, "40.00");
        TransactionResult recarga = completa(a -> new PrepaidRechargeCard(a, new BigDecimal("10.00")), TransactionType.PREPAID_RECHARGE, "10.00");
        completa(a -> new PrepaidRechargeCash(a, new BigDecimal("4.00")), TransactionType.PREPAID_RECHARGE, "4.00");
        completa(a -> new Refund(a, new BigDecimal("5.00"), venta.getReference(), venta.getAuthorizationCode()), TransactionType.REFUND, "5.00");
        // A reversal takes only the reference and returns the full 40.00, not the amount left
        // after the refund.
        completa(a -> new Revesal(a, venta.getReference()), TransactionType.REVERSAL, "40.00");
        completa(a -> new PrepaidReversal(a, recarga.getReference()), TransactionType.PREPAID_REVERSAL, "10.00");
        // Reimbursement takes no amount; it returns the 4.00 left once the 10.00 recharge was
        // reversed.
        completa(a -> new PrepaidReimbursement(a), TransactionType.PREPAID_REIMBURSMENT, "4.00");

        // lo que el terminal rechaza: la misma anulacion otra vez, una devolucion sin referencia, un importe 0
        Object[] otra = enviar(a -> new Revesal(a, venta.getReference()), false);
        assertEquals(UnableToConnect.ERROR_PARAMETROS, otra[0]);
        TextView texto = ((Activity) otra[1]).findViewById(R.id.transaction_result);
        assertTrue(texto.getText().toString().startsWith("Error en los parámetros de la operación"));
        // Both rejections come back as error code 32.
        assertEquals(32, enviar(a -> new Refund(a, new BigDecimal("5.00"), ""), false)[0]);
        assertEquals(32, enviar(a -> new Sale(a, BigDecimal.ZERO), false)[0]);
    }

    @Test
    public void informes() throws Exception {
        TransactionResult venta = completa(a -> new Sale(a, new BigDecimal("12.00")), TransactionType.SALE, "12.00");
        // tras cada operacion se actualizan los parametros; su texto sale del array params
        for (int i = 0; i < 200 && parametros.isEmpty(); i++) Thread.sleep(10);
        assertEquals("0 Parámetros sin cambios", parametros.get(0).toString());
        TransactionResult totales = completa(a -> new Query(a), TransactionType.QUERY, null);
        // Amounts in the totals use a comma decimal: 12.00 shows as 12,00.
        assertTrue(totales.getRawResponse().contains("TOTAL VENTAS: 12,00"));
        completa(a -> new Query(a, new java.util.Date()), TransactionType.QUERY, null);
        TransactionResult dup = completa(a -> new Duplicate(a), TransactionType.DUPLICATE, null);
        assertTrue(dup.getRawResponse().contains("DUPLICADO VENTA") && dup.getRawResponse().contains("REF:" + venta.getReference()));
        completa(a -> new OperationsDetail(a), TransactionType.QUERY, null);
        completa(a -> new PrepaidCheckBalance(a), TransactionType.PREPAID_CHECK_BALANCE, null);
        TransactionResult cierre = completa(a -> new CloseSession(a), TransactionType.CLOSE_SESSION, null);
        // Closing the session counts the one sale and resets the count, so the next query shows 0.
        assertTrue(cierre.getRawResponse().contains("OPERACIONES: 1"));
        assertTrue(completa(a -> new Query(a), TransactionType.QUERY, null).getRawResponse().contains("OPERACIONES: 0"));
    }

    @Test
    public void centroDeRespaldo() throws Exception {
        // Backup operations need respaldo true, and completa always passes false, so this sale is
        // checked by hand.
        Object[] r = enviar(a -> new BackupSale(a, new BigDecimal("9.90")), true);
        TransactionResult venta = (TransactionResult) r[0];
        assertEquals(new BigDecimal("9.90"), venta.getAmount());
        completa(a -> new BackupRefund(a, new BigDecimal("1.00"), venta.getReference(), true), TransactionType.REFUND, "1.00");
        completa(a -> new BackupRevesal(a, venta.getReference()), TransactionType.REVERSAL, "9.90");
        completa(a -> new BackupQuery(a), TransactionType.QUERY, null);
        // The backup duplicate is typed REVERSAL, not DUPLICATE.
        TransactionResult dup = completa(a -> new BackupDuplicate(a), TransactionType.REVERSAL, null);
        assertTrue(dup.getRawResponse().contains("DUP.AN.VENTA"));
    }
}
