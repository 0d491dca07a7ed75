package com.braroto.tpvmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.braroto.tpvmobile.config.DeviceConfig;
import com.braroto.tpvmobile.connection.ReadingType;
import com.braroto.tpvmobile.connection.SignatureType;
import com.braroto.tpvmobile.connection.TransactionResult;
import com.braroto.tpvmobile.connection.TransactionType;
import com.braroto.tpvmobile.devices.DeviceInfo;
import com.braroto.tpvmobile.dll.AccesoDLL;
import com.braroto.tpvmobile.dll.ORespuestaPUPDLL;
import com.braroto.tpvmobile.dll.ParametrosPUPDll;
import com.braroto.tpvmobile.dll.ShadowAccesoDLL;
import com.braroto.tpvmobile.print.PrintTicket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

/** Reglas en las que se apoyan las operaciones: voucher, tipo de operacion, ticket, configuracion y textos. */
@RunWith(RobolectricTestRunner.class)
public class ReglasTest {

    private Activity activity;

    @Before
    public void comercio() {
        // Reset the shadowed DLL first so no state from another test remains. The merchant number,
        // name, locality and centre set below appear later in the ticket header "CCA: ENTIDAD\nBAR
        // EL TEZO\nMADRID".
        ShadowAccesoDLL.reiniciar();
        ParametrosPUPDll p = new ParametrosPUPDll();
        p.setStrNumComercio("123456789");
        p.setStrNombreComercio("BAR EL TEZO");
        p.setStrLocalidadComercio("MADRID");
        p.setStrCentAutorizado("ENTIDAD");
        AccesoDLL.actualizarParametrosDLL(p);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds an accepted response. formaDePago decides the transaction and reading type, and firma
     * decides the signature box and the footer.
     */
    private static ORespuestaPUPDLL respuesta(int formaDePago, int firma, String voucher) {
        ORespuestaPUPDLL r = new ORespuestaPUPDLL("OK", voucher, "1", true);
        r.setInFormaDePago(formaDePago);
        r.setInVentaTipoFirma(firma);
        return r;
    }

    @Test
    public void voucherReferenciaAutorizacionEImporte() {
        String voucher = "CCA: X\nREF:000000000042\nAUT:123456\nIMPORTE:    12,50 EUR\n";
        assertEquals("000000000042", ORespuestaPUPDLL.getRefOrAuthDigits(voucher, "REF:", 12));
        assertEquals("123456", ORespuestaPUPDLL.getRefOrAuthDigits(voucher, "AUT:", 7));
        assertEquals("una referencia de 14 cifras", "00000000004201", ORespuestaPUPDLL.getRefOrAuthDigits("REF:00000000004201\n", "REF:", 12));
        // The amount before "EUR" uses a decimal comma and thousands dots, and a leading '*' is
        // skipped, so "1.234,00" gives 1234.00. With no amount the result is 0.00 at scale 2, not
        // null.
        assertEquals(new BigDecimal("12.50"), ORespuestaPUPDLL.getAmount(voucher, "EUR", 10));
        assertEquals(new BigDecimal("1234.00"), ORespuestaPUPDLL.getAmount("TOTAL: *1.234,00 EUR", "EUR", 10));
        assertEquals(new BigDecimal("0.00"), ORespuestaPUPDLL.getAmount("sin importe", "EUR", 10));
    }

    @Test
    public void tipoYLecturaSegunLaFormaDePago() {
        TransactionResult sinContacto = respuesta(9, 0, "IMPORTE:     5,00 EUR\n").getTransactionResult();
        assertEquals(TransactionType.SALE, sinContacto.getType());
        assertEquals(ReadingType.CONTACTLESS_EMV, sinContacto.getReadingType());
        assertEquals(new BigDecimal("5.00"), sinContacto.getAmount());
        assertEquals("BAR EL TEZO", sinContacto.getMerchantName());

        TransactionResult devolucion = respuesta(4, 3, "").getTransactionResult();
        assertEquals(TransactionType.REFUND, devolucion.getType());
        assertEquals(ReadingType.MAGSTRIPE, devolucion.getReadingType());
        assertEquals(SignatureType.REQUEST_SIGNATURE_MERCHANT, devolucion.getSignatureType());

        // Only known payment forms give SALE or REFUND. Form 99, or a rejection built without a
        // payment form, falls back to QUERY.
        assertEquals("sin forma conocida es consulta", TransactionType.QUERY, respuesta(99, 0, "").getTransactionResult().getType());
        assertEquals("sin forma de pago (un rechazo) no es anulacion", TransactionType.QUERY, new ORespuestaPUPDLL("DENEGADA", "", false).getTransactionResult().getType());

        // With the duplicate flag the voucher text decides: "DUP.DEVOLUC." keeps REFUND, and other
        // text gives DUPLICATE.
        ORespuestaPUPDLL duplicado = respuesta(3, 0, "DUP.DEVOLUC. \nIMPORTE:     2,00 EUR\n");
        duplicado.setDuplicate(true);
        assertEquals(TransactionType.REFUND, duplicado.getTransactionResult().getType());
        ORespuestaPUPDLL duplicadoVenta = respuesta(3, 0, "DUPLICADO VENTA\n");
        duplicadoVenta.setDuplicate(true);
        assertEquals(TransactionType.DUPLICATE, duplicadoVenta.getTransactionResult().getType());
    }

    @Test
    public void ticketSegunFirmaCopiaYDuplicado() {
        TransactionResult cliente = respuesta(3, 1, "VENTA\n").getTransactionResult();
        cliente.setCardAID("A0000000031010");
        cliente.setCardAIDLabel("VISA");
        // Arguments after the activity are (copy, duplicate). With firma 1 the original carries
        // the customer signature box and the footer for the establishment.
        PrintTicket original = cliente.getPrinterTicket(activity, false, false);
        assertTrue(original.getContentText().startsWith("CCA: ENTIDAD\nBAR EL TEZO\nMADRID\nVENTA\n"));
        assertTrue(original.getContentText().contains("\nAID: A0000000031010\nVISA\n"));
        assertTrue(original.getContentText().endsWith("- FIRMA CLIENTE -\n--------------------------------"));
        assertEquals("--------------------------------\n" + TransactionResult.TXT_PARA_EL_ESTABLECIMIENTO, original.getFooter());
        assertTrue(original.isRequireSignature());
        // The copy drops the signature box and is addressed to the customer, with TXT_COPIA under
        // it.
        PrintTicket copia = cliente.getPrinterTicket(activity, true, false);
        assertFalse(copia.getContentText().contains("FIRMA"));
        assertEquals(TransactionResult.TXT_PARA_EL_CLIENTE + "\n" + TransactionResult.TXT_COPIA, copia.getFooter());

        // firma 3 swaps roles: the merchant signs, and the original goes to the customer.
        TransactionResult comercio = respuesta(3, 3, "VENTA\n").getTransactionResult();
        assertTrue(comercio.getPrinterTicket(activity, false, false).getContentText().contains("- FIRMA ESTABLECIMIENTO -"));
        assertEquals("--------------------------------\n" + TransactionResult.TXT_PARA_EL_CLIENTE, comercio.getPrinterTicket(activity, false, false).getFooter());
        comercio.setDuplicate(true);
        PrintTicket duplicadoCopia = comercio.getPrinterTicket(activity, true, true);
        // A duplicated copy keeps the signature box, followed by DUPLICATE_EMPTY_SPACE.
        assertTrue(duplicadoCopia.getContentText().contains("- FIRMA ESTABLECIMIENTO -\n--------------------------------" + TransactionResult.DUPLICATE_EMPTY_SPACE));

        // A query ticket (form 14) has an empty footer. Its copy adds only "\n" and TXT_COPIA.
        TransactionResult consulta = respuesta(14, 0, "TOTALES\n").getTransactionResult();
        assertEquals("", consulta.getPrinterTicket(activity, false, false).getFooter());
        assertEquals("\n" + TransactionResult.TXT_COPIA, consulta.getPrinterTicket(activity, true, false).getFooter());
        assertTrue(respuesta(9, 0, "").getTransactionResult().getPrinterTicket(activity, false, false).isRequireLogoContactless());
    }

    @Test
    public void configuracionDelTerminal() {
        ParametrosPUPDll p = new ParametrosPUPDll();
        // "000123456789" becomes 123456789 in both ids: "CM5_123456789" and "IT123456789". The
        // timeout "030" parses to 30, and an empty one to 0.
        p.setStrModeloPP("CM5");
        p.setStrIdPP("000123456789");
        p.setStrTimeoutEspConex("030");
        p.setStrTimeoutUsuario("");
        p.setStrNumComercio("123456789");
        p.setChOperatoriaPrepago('1');
        // All eight port setters get a value, through reflection; only the main ON port is
        // checked.
        for (String puerto : new String[]{"PalOn", "AltOn", "PalPinOnline", "AltPinOnline", "PalParametros", "AltParametros", "PalSoftware", "AltSoftware"}) {
            try {
                ParametrosPUPDll.class.getMethod("setStrPuerto" + puerto, String.class).invoke(p, "6007");
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        DeviceConfig config = DeviceConfig.wrap(p);
        assertEquals("CM5_123456789", config.getDeviceId());
        assertEquals("IT123456789", config.getSerialNumber());
        assertEquals(30, config.getConnectionTimeout());
        assertEquals(0, config.getUserTimeout());
        assertTrue(config.getPrepaidEnabled());
        assertFalse(config.getDccEnabled());
        assertEquals("123456789", config.getCommerce().getNumber());
        assertEquals(6007, config.getOn().getMainPort());
    }

    @Test
    public void textosDeLosCodigos() {
        assertEquals("Sin conexión de red", DeviceInfo.getErrorDetail(activity, 3));
        assertEquals("Tiempo de espera agotado", DeviceInfo.getErrorDetail(activity, 64));
        // A code with no text gives null rather than a placeholder.
        assertNull(DeviceInfo.getErrorDetail(activity, 7));
        assertEquals("Terminal pendiente de telecarga", DeviceInfo.getStatusDetail(activity, 1001));
        assertEquals("Host ON", DeviceInfo.getStepDetail(activity, 180));
        // Step ids and step texts are parallel arrays of 17.
        assertEquals(17, DeviceInfo.getAllStepsIds(activity).length);
        assertEquals(DeviceInfo.getAllStepsIds(activity).length, DeviceInfo.getAllSteps(activity).length);
    }
}
