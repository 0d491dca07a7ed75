// Stand-in for the payment terminal's native library TpvMobileLibPUP16 (the natives of AccesoDLL), which
// talks to the PIN pad and the bank's host and can't be had here. It is a Robolectric shadow, listed in
// robolectric.properties, that plays terminal and host together: it keeps the terminal's state (parameters,
// merchant from servidor-parametros.properties, memory files, an operation counter, the recorded operations)
// and answers each operation from its input, refusing what a terminal refuses.
package com.braroto.tpvmobile.dll;

import android.os.Build;

import com.braroto.tpvmobile.error.UnableToConnect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

@Implements(className = "com.braroto.tpvmobile.dll.AccesoDLL", isInAndroidSdk = false)
public class ShadowAccesoDLL {

    private static final int[] FASES = {20, 40, 60, 80, 100, 120, 140, 160, 180, 200, 220, 240};

    /** Una operacion registrada por el terminal. */
    static class Operacion {
        final String titulo;
        final int formaDePago;
        final long importe;
        final String referencia;
        final String autorizacion;
        final Date fecha = new Date();
        String voucher;
        boolean anulada;

        Operacion(String titulo, int formaDePago, long importe, String referencia, String autorizacion) {
            this.titulo = titulo;
            this.formaDePago = formaDePago;
            this.importe = importe;
            this.referencia = referencia;
            this.autorizacion = autorizacion;
        }
    }

    static File carpeta;
    static ParametrosPUPDll parametros;
    static boolean inicializado;
    static int contador;
    static final List<Operacion> operaciones = new ArrayList<>();
    static Socket puente;
    /** El servidor de parametros del banco responde (una prueba puede cortarlo). */
    public static boolean servidorDisponible = true;

    /** Vuelve al terminal recien instalado. */
    public static synchronized void reiniciar() {
        carpeta = null;
        parametros = null;
        inicializado = false;
        contador = 0;
        operaciones.clear();
        servidorDisponible = true;
    }

    // ---------------------------------------------------------------- estado y parametros

    @Implementation
    protected static void establecerRutaMemorias(String path) {
        carpeta = new File(path, AccesoDLL.PACKAGE_NAME_DIRECTORY + "/files");
        carpeta.mkdirs();
    }

    @Implementation
    protected static void establecerVersionLog(String version) {
        traza("VERSION " + version);
    }

    @Implementation
    protected static synchronized void actualizarParametrosDLL(ParametrosPUPDll nuevos) {
        ParametrosPUPDll anteriores = parametros;
        parametros = nuevos;
        if (inicializado && anteriores != null) {
            // la identidad del terminal y el comercio los fija la inicializacion completa
            copiarIdentidad(anteriores, nuevos);
        }
    }

    @Implementation
    protected static synchronized ParametrosPUPDll obtenerParametrosDLL() {
        return parametros == null ? new ParametrosPUPDll() : parametros;
    }

    @Implementation
    protected static synchronized DatosComercioDll obtenerDatosComercioDll() {
        ParametrosPUPDll p = obtenerParametrosDLL();
        return new DatosComercioDll(p.getStrNumComercio(), p.getStrNombreComercio(), p.getStrLocalidadComercio(), p.getStrCentAutorizado());
    }

    @Implementation
    protected static int inEstadoInicializacionTerminal() {
        return inicializado ? 0 : 1001;
    }

    @Implementation
    protected static int prepararTransaccion() {
        return inicializado ? 0 : 1001;
    }

    @Implementation
    protected static int actualizarParametros() {
        // el servidor no tiene parametros nuevos: sin cambios, o error si no responde
        return !inicializado ? 3 : servidorDisponible ? 0 : 2;
    }

    @Implementation
    protected static synchronized boolean removeDll(boolean forceNotInit) {
        boolean estaba = inicializado;
        inicializado = false;
        parametros = null;
        operaciones.clear();
        return estaba || forceNotInit;
    }

    @Implementation
    protected static boolean isEnabledBluetooh(boolean opcion) {
        return opcion;
    }

    @Implementation
    protected synchronized ORespuestaPUPDLL iniciarDLLCompleta(IInitializationListener listener) {
        // la identidad la da el propio terminal al conectar; el comercio, el servidor de parametros del banco
        ParametrosPUPDll p = obtenerParametrosDLL();
        boolean bluetooth = p.getChModoConexPP() == '1';
        p.setStrModeloPP(bluetooth ? "BP50" : Build.MODEL);
        p.setStrIdPP(String.format(Locale.ROOT, "%012d", Math.abs((long) Build.SERIAL.hashCode()) % 1000000000000L));
        p.setStrFabricantePP(ParametrosPUPDll.FABRICANTE_ITOS);
        p.setStrTimeoutEspConex("030");
        p.setStrTimeoutUsuario("060");
        parametros = p;
        Properties banco = new Properties();
        for (int fase : FASES) {
            listener.inicioDeFase(fase);
            if (fase == IInitializationListener.HOST_ON) {
                try (InputStream in = ShadowAccesoDLL.class.getResourceAsStream("servidor-parametros.properties")) {
                    if (!servidorDisponible || in == null) throw new IOException("sin respuesta");
                    banco.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
                } catch (IOException e) {
                    traza("INICIALIZACION FALLIDA: servidor de parametros sin respuesta");
                    return respuesta(false, UnableToConnect.ERROR_COMM, "Sin respuesta del servidor de parametros", "");
                }
            }
            listener.finalDeFase(fase);
        }
        p.setStrNumComercio(banco.getProperty("numComercio"));
        p.setStrNumTerminal(banco.getProperty("numTerminal"));
        p.setStrNombreComercio(banco.getProperty("nombreComercio"));
        p.setStrLocalidadComercio(banco.getProperty("localidadComercio"));
        p.setStrCentAutorizado(banco.getProperty("centroAutorizador"));
        inicializado = true;
        escribir("MemoriaMP.tpv", "1" + (bluetooth ? "1" : "2") + p.getStrNumComercio() + p.getStrIdPP() + "\n");
        traza("INICIALIZACION COMPLETA " + p.getStrNumComercio());
        return respuesta(true, 0, "TERMINAL INICIALIZADO", "");
    }

    // ---------------------------------------------------------------- pagos

    @Implementation
    protected ORespuestaPUPDLL ventaDLL(String importe) {
        return venta("VENTA", importe, "");
    }

    @Implementation
    protected ORespuestaPUPDLL ventaAPlazoDLL(String importe, String plazos) {
        return venta("VENTA APLAZADA", importe, "PLAZOS: " + plazos + "\n");
    }

    @Implementation
    protected ORespuestaPUPDLL ventaDLLRespaldo(String importe) {
        return venta("VENTA", importe, "CENTRO DE RESPALDO\n");
    }

    @Implementation
    protected ORespuestaPUPDLL disposicionEfectivo(String importe) {
        return pago("DISPOSICION EFECTIVO", 35, importe, "");
    }

    @Implementation
    protected ORespuestaPUPDLL noContableDLL(String importe) {
        return pago("PREAUTORIZACION", 3, importe, "");
    }

    @Implementation
    protected synchronized ORespuestaPUPDLL noContableConfDLL(String importe, String referencia) {
        Operacion pre = buscar(referencia, "PREAUTORIZACION");
        if (pre == null) {
            return rechazo("CONFIRMACION SIN PREAUTORIZACION");
        }
        return pago("CONFIRMACION PREAUTORIZACION", 22, importe, "PREAUTORIZACION REF:" + referencia + "\n");
    }

    @Implementation
    protected ORespuestaPUPDLL pagoDeRecibosDLL(String importe, String ref1, String ref2, String ref3, String ref4, String ref5,
                                               String concepto, String opciones1, String opciones2, String especificos,
                                               char transaccion, char tipoReferencia) {
        return pago("PAGO DE RECIBOS", 3, importe, "EMISORA: " + ref1 + ref2 + "\nRECIBO: " + ref3 + " " + ref4 + "\n");
    }

    @Implementation
    protected ORespuestaPUPDLL prepagoDLL(String importe) {
        return pago("RECARGA PREPAGO", 26, importe, "");
    }

    @Implementation
    protected ORespuestaPUPDLL prepagoDLLEfectivo(String importe) {
        return pago("RECARGA PREPAGO EFECTIVO", 29, importe, "");
    }

    // ---------------------------------------------------------------- anulaciones

    @Implementation
    protected ORespuestaPUPDLL devolucionDLL(String importe, String referencia, String autorizacion) {
        return devolucion(importe, referencia, autorizacion, "");
    }

    @Implementation
    protected ORespuestaPUPDLL devolucionDLLRespaldo(String importe, String referencia, String autorizacion) {
        return devolucion(importe, referencia, autorizacion, "CENTRO DE RESPALDO\n");
    }

    @Implementation
    protected ORespuestaPUPDLL devolucionSeguraDLLRespaldo(String importe, String referencia, String autorizacion) {
        return devolucion(importe, referencia, autorizacion, "CENTRO DE RESPALDO\nDEVOLUCION SEGURA\n");
    }

    @Implementation
    protected ORespuestaPUPDLL anulacionDLL(String referencia) {
        return anulacion(referencia, "");
    }

    @Implementation
    protected ORespuestaPUPDLL anulacionDLLRespaldo(String referencia) {
        return anulacion(referencia, "CENTRO DE RESPALDO\n");
    }

    @Implementation
    protected synchronized ORespuestaPUPDLL prepagoDLLAnulacion(String referencia) {
        Operacion original = buscar(referencia, "RECARGA PREPAGO");
        if (original == null || original.anulada) {
            return rechazo("ANULACION PREPAGO SIN REFERENCIA");
        }
        original.anulada = true;
        return registrar(new Operacion("ANULACION PREPAGO", 31, original.importe, nuevaReferencia(), autorizacion()), "");
    }

    @Implementation
    protected synchronized ORespuestaPUPDLL prepagoDLLReembolso() {
        long saldo = saldoPrepago();
        if (saldo <= 0) {
            return rechazo("SIN SALDO QUE REEMBOLSAR");
        }
        return registrar(new Operacion("REEMBOLSO PREPAGO", 33, saldo, nuevaReferencia(), autorizacion()), "");
    }

    // ---------------------------------------------------------------- informes

    @Implementation
    protected synchronized ORespuestaPUPDLL prepagoDLLConsultaSaldo() {
        if (!inicializado) return rechazo("TERMINAL NO INICIALIZADO");
        return informe(32, "CONSULTA SALDO PREPAGO", "SALDO: " + euros(saldoPrepago()) + "\n");
    }

    @Implementation
    protected ORespuestaPUPDLL consultaDayDLL() {
        return totales("CONSULTA DE TOTALES", new Date(), "");
    }

    @Implementation
    protected ORespuestaPUPDLL consultaDayDLLRespaldo() {
        return totales("CONSULTA DE TOTALES", new Date(), "CENTRO DE RESPALDO\n");
    }

    @Implementation
    protected ORespuestaPUPDLL consultaDateDLL(String fecha) {
        try {
            return totales("CONSULTA DE TOTALES", new SimpleDateFormat("ddMMyy", Locale.ROOT).parse(fecha), "");
        } catch (java.text.ParseException e) {
            return rechazo("FECHA ERRONEA");
        }
    }

    @Implementation
    protected synchronized ORespuestaPUPDLL cierreDeOperacionesDLL() {
        ORespuestaPUPDLL r = totales("CIERRE DE SESION", null, "");
        if (r.getResult()) {
            r.setInFormaDePago(21);
            operaciones.clear();
        }
        return r;
    }

    @Implementation
    protected synchronized ORespuestaPUPDLL detalleOperacionesDLL(String fecha, String numeroOperacion) {
        if (!inicializado) return rechazo("TERMINAL NO INICIALIZADO");
        StringBuilder sb = new StringBuilder();
        for (Operacion o : operaciones) {
            if ((fecha == null || fecha.isEmpty() || fecha.equals(ddMMyy(o.fecha)))
                    && (numeroOperacion == null || numeroOperacion.isEmpty() || numeroOperacion.equals(o.referencia))) {
                sb.append(o.referencia).append(' ').append(o.titulo).append(o.anulada ? " (ANULADA)" : "")
                        .append(' ').append(euros(o.importe)).append('\n');
            }
        }
        return informe(-1, "DETALLE DE OPERACIONES", sb.length() == 0 ? "SIN OPERACIONES\n" : sb.toString());
    }

    @Implementation
    protected ORespuestaPUPDLL duplicadoDLL(String referencia) {
        return duplicado(referencia, null);
    }

    @Implementation
    protected ORespuestaPUPDLL duplicadoPorFechaDLL(String fecha, String referencia) {
        return duplicado(referencia, fecha);
    }

    @Implementation
    protected ORespuestaPUPDLL duplicadoDLLRespaldo(String referencia) {
        return duplicado(referencia, null);
    }

    // ---------------------------------------------------------------- reglas del terminal

    private ORespuestaPUPDLL venta(String titulo, String importe, String extra) {
        long centimos = centimos(importe);
        // sin contacto hasta 50 EUR; por encima, chip y firma del cliente desde 100 EUR
        return pago(titulo, centimos <= 5000 ? 9 : 3, importe, extra);
    }

    private synchronized ORespuestaPUPDLL pago(String titulo, int formaDePago, String importe, String extra) {
        long centimos = centimos(importe);
        if (!inicializado) return rechazo("TERMINAL NO INICIALIZADO");
        if (centimos <= 0) return rechazo(titulo + ": IMPORTE ERRONEO");
        return registrar(new Operacion(titulo, formaDePago, centimos, nuevaReferencia(), autorizacion()), extra);
    }

    private synchronized ORespuestaPUPDLL devolucion(String importe, String referencia, String autorizacion, String extra) {
        long centimos = centimos(importe);
        boolean sinReferencia = (referencia == null || referencia.isEmpty()) && (autorizacion == null || autorizacion.isEmpty());
        if (!inicializado) return rechazo("TERMINAL NO INICIALIZADO");
        if (centimos <= 0 || sinReferencia) return rechazo("DEVOLUCION SIN IMPORTE O REFERENCIA");
        return registrar(new Operacion("DEVOLUCION", 16, centimos, nuevaReferencia(), autorizacion()),
                extra + "DEVOLUCION DE REF:" + (referencia == null ? "" : referencia) + " AUT " + (autorizacion == null ? "" : autorizacion) + "\n");
    }

    private synchronized ORespuestaPUPDLL anulacion(String referencia, String extra) {
        Operacion original = buscar(referencia, null);
        if (!inicializado) return rechazo("TERMINAL NO INICIALIZADO");
        if (original == null || original.anulada) return rechazo("ANULACION SIN REFERENCIA");
        original.anulada = true;
        return registrar(new Operacion("ANULACION", 0, original.importe, nuevaReferencia(), autorizacion()),
                extra + "ANULA " + original.titulo + " REF " + referencia + "\n");
    }

    private synchronized ORespuestaPUPDLL totales(String titulo, Date dia, String extra) {
        if (!inicializado) return rechazo("TERMINAL NO INICIALIZADO");
        long ventas = 0, devoluciones = 0;
        int n = 0;
        for (Operacion o : operaciones) {
            if (dia != null && !ddMMyy(dia).equals(ddMMyy(o.fecha))) continue;
            n++;
            if (o.formaDePago == 0 || o.formaDePago == 16 || o.formaDePago == 31 || o.formaDePago == 33) devoluciones += o.importe;
            else if (!o.anulada) ventas += o.importe;
        }
        return informe(14, titulo, extra + "OPERACIONES: " + n + "\nTOTAL VENTAS: " + euros(ventas)
                + "\nTOTAL ABONOS: " + euros(devoluciones) + "\nNETO: " + euros(ventas - devoluciones) + "\n");
    }

    private synchronized ORespuestaPUPDLL duplicado(String referencia, String fecha) {
        if (!inicializado) return rechazo("TERMINAL NO INICIALIZADO");
        Operacion o = null;
        for (Operacion candidata : operaciones) {
            boolean esRef = referencia == null || referencia.isEmpty() || referencia.equals(candidata.referencia);
            boolean esFecha = fecha == null || fecha.isEmpty() || fecha.equals(ddMMyy(candidata.fecha));
            if (esRef && esFecha) o = candidata;
        }
        if (o == null) return rechazo("NO HAY OPERACION QUE DUPLICAR");
        String marca = o.formaDePago == 16 ? "DUP.DEVOLUC. " : o.formaDePago == 0 ? "DUP.AN.VENTA" : "DUPLICADO " + o.titulo;
        ORespuestaPUPDLL r = respuesta(true, 0, "DUPLICADO", o.voucher.replace(o.titulo + "\n", marca + "\n"));
        r.setInFormaDePago(o.formaDePago);
        r.setStrBin("476173");
        return r;
    }

    private ORespuestaPUPDLL registrar(Operacion o, String extra) {
        o.voucher = cabecera() + o.titulo + "\n" + extra
                + "FECHA: " + new SimpleDateFormat("dd/MM/yy HH:mm", Locale.ROOT).format(o.fecha) + "\n"
                + "TARJETA: ************" + String.format(Locale.ROOT, "%04d", 1000 + contador) + "\n"
                + "REF:" + o.referencia + "\nAUT:" + o.autorizacion + "\n"
                + "IMPORTE:" + String.format(Locale.ROOT, "%9s ", euros(o.importe)) + "EUR\n";
        operaciones.add(o);
        traza(o.titulo + " REF " + o.referencia + " " + euros(o.importe));
        ORespuestaPUPDLL r = respuesta(true, 0, o.titulo + " ACEPTADA", o.voucher);
        r.setInFormaDePago(o.formaDePago);
        r.setInVentaTipoFirma(o.formaDePago == 3 && o.importe > 10000 ? 1 : 0);
        r.setStrVentaAID(o.formaDePago == 0 ? "" : "A0000000031010");
        r.setStrVentaEtiquetaApp(o.formaDePago == 0 ? "" : "VISA CREDITO");
        r.setStrVentaNombreTitular("TITULAR DE PRUEBAS");
        r.setStrBin("476173");
        return r;
    }

    private ORespuestaPUPDLL informe(int formaDePago, String titulo, String cuerpo) {
        traza(titulo);
        ORespuestaPUPDLL r = respuesta(true, 0, titulo, cabecera() + titulo + "\n" + cuerpo);
        r.setInFormaDePago(formaDePago);
        return r;
    }

    private static ORespuestaPUPDLL rechazo(String motivo) {
        traza("RECHAZADA " + motivo);
        return respuesta(false, UnableToConnect.ERROR_PARAMETROS, motivo, "");
    }

    private static ORespuestaPUPDLL respuesta(boolean resultado, int error, String pantalla, String voucher) {
        ORespuestaPUPDLL r = new ORespuestaPUPDLL(pantalla, voucher, resultado ? obtenerParametrosDLL().getStrIdPP() : "", resultado);
        r.setError(error);
        return r;
    }

    private Operacion buscar(String referencia, String titulo) {
        for (Operacion o : operaciones) {
            if (o.referencia.equals(referencia) && (titulo == null || o.titulo.startsWith(titulo))) return o;
        }
        return null;
    }

    private long saldoPrepago() {
        long saldo = 0;
        for (Operacion o : operaciones) {
            if ((o.formaDePago == 26 || o.formaDePago == 29) && !o.anulada) saldo += o.importe;
            if (o.formaDePago == 33) saldo -= o.importe;
        }
        return saldo;
    }

    private static String cabecera() {
        ParametrosPUPDll p = obtenerParametrosDLL();
        return "CCA: " + p.getStrCentAutorizado() + "\n" + p.getStrNombreComercio() + "\n" + p.getStrLocalidadComercio()
                + "\nCOMERCIO: " + p.getStrNumComercio() + " TPV: " + p.getStrNumTerminal() + "\n";
    }

    private static String nuevaReferencia() {
        return String.format(Locale.ROOT, "%012d", ++contador);
    }

    private static String autorizacion() {
        return String.format(Locale.ROOT, "%06d", (contador * 7919L + 104729L) % 1000000L);
    }

    private static long centimos(String importe) {
        try {
            return Long.parseLong(importe.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String euros(long centimos) {
        return String.format(Locale.ROOT, "%s%d,%02d", centimos < 0 ? "-" : "", Math.abs(centimos) / 100, Math.abs(centimos) % 100);
    }

    private static String ddMMyy(Date fecha) {
        return new SimpleDateFormat("ddMMyy", Locale.ROOT).format(fecha);
    }

    private static void copiarIdentidad(ParametrosPUPDll de, ParametrosPUPDll a) {
        a.setStrIdPP(de.getStrIdPP());
        a.setStrModeloPP(de.getStrModeloPP());
        a.setStrFabricantePP(de.getStrFabricantePP());
        a.setStrNumComercio(de.getStrNumComercio());
        a.setStrNumTerminal(de.getStrNumTerminal());
        a.setStrNombreComercio(de.getStrNombreComercio());
        a.setStrLocalidadComercio(de.getStrLocalidadComercio());
        a.setStrCentAutorizado(de.getStrCentAutorizado());
        a.setStrTimeoutEspConex(de.getStrTimeoutEspConex());
        a.setStrTimeoutUsuario(de.getStrTimeoutUsuario());
    }

    private static void escribir(String nombre, String texto) {
        if (carpeta == null) return;
        try {
            Files.write(new File(carpeta, nombre).toPath(), texto.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }

    private static void traza(String linea) {
        if (carpeta == null) return;
        try (Writer w = new FileWriter(new File(carpeta, "DebugTrazas.log"), true)) {
            w.write(new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.ROOT).format(new Date()) + " " + linea + "\n");
        } catch (IOException ignored) {
        }
    }

    /** Los natives de AccesoDllPro: el puerto local por el que la libreria habla con el PIN pad. */
    @Implements(className = "com.braroto.tpvmobile.dll.AccesoDllPro", isInAndroidSdk = false)
    public static class ShadowAccesoDllPro extends ShadowAccesoDLL {

        @Implementation
        protected static synchronized void vdSetConnectPort(int port) {
            cerrarPuente();
            // la libreria se conecta al puente local que abre la app (Bluetooth); sin puente no hay nada que hacer
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress("127.0.0.1", port), 3000);
                puente = s;
            } catch (IOException e) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
        }

        private static void cerrarPuente() {
            if (puente != null) {
                try {
                    puente.close();
                } catch (IOException ignored) {
                }
                puente = null;
            }
        }
    }
}
