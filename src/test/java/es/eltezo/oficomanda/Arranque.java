package es.eltezo.oficomanda;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.ralbevio.sdk.cm5.deviceLibrary.Printer.Printer;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * Arranque de la app aqui: hace de anfitrion Android (Robolectric) y de puente JS de Cordova.
 * Inicia MainActivity, llama a PluginManager.exec como cordova.exec y devuelve los PluginResult.
 * Hace tambien la parte de Android que Robolectric deja al llamante (abrir las actividades iniciadas
 * para un resultado y devolverlo) y la del usuario (pulsar el boton positivo de cada dialogo).
 *
 * Uso: java ... es.eltezo.oficomanda.Arranque servicio accion [argsJson] [servicio accion [argsJson]...]
 * con el modelo de dispositivo en MODELO y el nombre de un PIN pad emparejado en PINPAD.
 */
public class Arranque {

    /** Un PluginResult recibido: estado (OK, ERROR, INVALID_ACTION...) y mensaje. */
    public static class Resultado {
        public final String estado;
        public final String mensaje;

        Resultado(String estado, String mensaje) {
            this.estado = estado;
            this.mensaje = mensaje;
        }

        @Override
        public String toString() {
            return estado + " " + mensaje;
        }
    }

    private final MainActivity main;
    private final List<Hija> hijas = new ArrayList<>();
    private final Set<Object> atendidos = Collections.newSetFromMap(new IdentityHashMap<>());
    private int llamadas = 0;
    private String callbackId;

    private static class Hija {
        final Activity padre;
        final Intent peticion;
        final ActivityController<? extends Activity> controlador;

        Hija(Activity padre, Intent peticion, ActivityController<? extends Activity> controlador) {
            this.padre = padre;
            this.peticion = peticion;
            this.controlador = controlador;
        }
    }

    /** Inicia la app con el modelo de dispositivo dado y, si se indica, un PIN pad emparejado. */
    public static Arranque iniciar(String modelo, String pinpad) {
        if (modelo != null) {
            ShadowBuild.setModel(modelo);
        }
        if (pinpad != null) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
            shadowOf(device).setName(pinpad);
            shadowOf(adapter).setBondedDevices(Collections.singleton(device));
            shadowOf(adapter).setEnabled(true);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // el WebView de Robolectric no carga paginas: Android avisaria del inicio y fin de la carga de index.html;
        // sin ese aviso Cordova da la carga por fallida a los 20 s y cierra la app
        try {
            WebView vista = (WebView) new Arranque(main).appView().getView();
            String url = shadowOf(vista).getLastLoadedUrl();
            shadowOf(vista).getWebViewClient().onPageStarted(vista, url, null);
            shadowOf(vista).getWebViewClient().onPageFinished(vista, url);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return new Arranque(main);
    }

    private Arranque(MainActivity main) {
        this.main = main;
    }

    /** La actividad abierta encima de MainActivity, o null. */
    public Activity actividadAbierta() {
        return hijas.isEmpty() ? null : hijas.get(hijas.size() - 1).controlador.get();
    }

    public MainActivity getMain() {
        return main;
    }

    /** Llama a una accion de un plugin y atiende la app hasta su resultado final (o hasta el limite). */
    public List<Resultado> llamar(String servicio, String accion, String argsJson, long limiteMs) throws Exception {
        callbackId = servicio + (++llamadas);
        // el puente JS activaria un modo de la cola nativo->JS; el 0 (NoOp) guarda los mensajes para leerlos
        Object cola = cola();
        cola.getClass().getMethod("setBridgeMode", int.class).invoke(cola, 0);
        appView().getPluginManager().exec(servicio, accion, callbackId, argsJson);
        return seguir(limiteMs);
    }

    /** Sigue atendiendo la app hasta el resultado final de la ultima llamada (o hasta el limite). */
    public List<Resultado> seguir(long limiteMs) throws Exception {
        List<Resultado> resultados = new ArrayList<>();
        long fin = System.currentTimeMillis() + limiteMs;
        long calma = 0;
        boolean finalRecibido = false;
        while (System.currentTimeMillis() < fin) {
            boolean trabajo = atender();
            finalRecibido |= leerResultados(callbackId, resultados);
            if (finalRecibido && !trabajo && hijas.isEmpty()) {
                if (calma == 0) calma = System.currentTimeMillis() + 300;
                if (System.currentTimeMillis() > calma) break;
            } else {
                calma = 0;
            }
            Thread.sleep(20);
        }
        return resultados;
    }

    /** Una vuelta: tareas del hilo principal, actividades iniciadas/terminadas, dialogos y listas. */
    private boolean atender() {
        boolean trabajo = false;
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric anota en una sola lista las actividades iniciadas para un resultado: las pide la de arriba
        ShadowActivity.IntentForResult siguiente;
        while ((siguiente = shadowOf(main).getNextStartedActivityForResult()) != null) {
            Intent peticion = siguiente.intent;
            if (peticion.getComponent() == null) continue;
            Activity arriba = hijas.isEmpty() ? main : hijas.get(hijas.size() - 1).controlador.get();
            try {
                Class<? extends Activity> clase = Class.forName(peticion.getComponent().getClassName()).asSubclass(Activity.class);
                hijas.add(new Hija(arriba, peticion, Robolectric.buildActivity(clase, peticion).setup()));
                trabajo = true;
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        for (Hija h : new ArrayList<>(hijas)) {
            Activity hija = h.controlador.get();
            if (hija.isFinishing() && hijas.indexOf(h) == hijas.size() - 1) {
                hijas.remove(h);
                h.controlador.pause().stop().destroy();
                shadowOf(h.padre).receiveResult(h.peticion, shadowOf(hija).getResultCode(), shadowOf(hija).getResultIntent());
                trabajo = true;
            }
        }
        for (Dialog d : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (d.isShowing() && atendidos.add(d)) {
                View boton = d instanceof AlertDialog ? ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE)
                        : d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE)
                        : d.findViewById(com.braroto.TpvMobileBraroto.R.id.signatureContinueButton);
                if (boton instanceof Button && boton.getVisibility() == View.VISIBLE) {
                    boton.performClick();
                    trabajo = true;
                }
            }
        }
        if (!hijas.isEmpty()) {
            ListView lista = hijas.get(hijas.size() - 1).controlador.get().findViewById(R.id.activity_devices_available_devices);
            if (lista != null && lista.isShown() && lista.getAdapter() != null && lista.getAdapter().getCount() > 0 && atendidos.add(lista)) {
                lista.performItemClick(null, 0, 0);
                trabajo = true;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return trabajo;
    }

    private CordovaWebView appView() throws ReflectiveOperationException {
        Field f = CordovaActivity.class.getDeclaredField("appView");
        f.setAccessible(true);
        return (CordovaWebView) f.get(main);
    }

    private Object cola() throws ReflectiveOperationException {
        Object vista = appView();
        Field f = vista.getClass().getDeclaredField("nativeToJsMessageQueue");
        f.setAccessible(true);
        return f.get(vista);
    }

    /** Lee de la cola nativo->JS los resultados de callbackId; true si ya llego el final (sin keepCallback). */
    private boolean leerResultados(String callbackId, List<Resultado> resultados) throws Exception {
        Object cola = cola();
        String codificado = (String) cola.getClass().getMethod("popAndEncode", boolean.class).invoke(cola, false);
        boolean fin = false;
        while (codificado != null && !codificado.isEmpty()) {
            int espacio = codificado.indexOf(' ');
            int largo = Integer.parseInt(codificado.substring(0, espacio));
            String mensaje = codificado.substring(espacio + 1, espacio + 1 + largo);
            codificado = codificado.substring(espacio + 1 + largo);
            // formato: S|F, keepCallback (0/1), estado, ' ', callbackId, ' ', carga
            int a = mensaje.indexOf(' ');
            int b = mensaje.indexOf(' ', a + 1);
            if (!mensaje.substring(a + 1, b).equals(callbackId)) continue;
            boolean mantener = mensaje.charAt(1) == '1';
            int estado = Integer.parseInt(mensaje.substring(2, a));
            String carga = mensaje.substring(b + 1);
            String valor = carga.startsWith("s") || carga.startsWith("n") ? carga.substring(1) : carga;
            resultados.add(new Resultado(PluginResult.Status.values()[estado].name(), valor));
            fin |= !mantener;
        }
        return fin;
    }

    /** Lo que ha salido por las impresoras de la app: papel de la CM5 y puerto serie ttyMT2. */
    public String impreso() throws Exception {
        StringBuilder sb = new StringBuilder();
        File papel = Printer.paper(main);
        if (papel.exists()) {
            sb.append("== Impresora CM5 (").append(papel).append(")\n")
                    .append(new String(Files.readAllBytes(papel.toPath()), StandardCharsets.UTF_8));
        }
        File serie = new File(System.getProperty("cydalin.serial.dir", "/dev"), "ttyMT2");
        if (serie.isFile()) {
            sb.append("== Puerto serie ").append(serie).append(" (ESC/POS, ISO-8859-1)\n")
                    .append(new String(Files.readAllBytes(serie.toPath()), StandardCharsets.ISO_8859_1));
        }
        return sb.toString();
    }

    public static void main(String[] args) {
        if (args.length < 2) {
            System.err.println("Uso: servicio accion [argsJson] [servicio accion [argsJson]...]");
            System.exit(2);
        }
        System.setProperty("arranque.args", String.join("\u0000", args));
        org.junit.runner.Result r = new JUnitCore().run(Llamada.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** La llamada del arranque, dentro del entorno Android de Robolectric. */
    @RunWith(RobolectricTestRunner.class)
    public static class Llamada {
        @Test
        public void llamar() throws Exception {
            String[] a = System.getProperty("arranque.args").split("\u0000");
            Arranque app = iniciar(System.getenv("MODELO"), System.getenv("PINPAD"));
            for (int i = 0; i + 1 < a.length; ) {
                String args = i + 2 < a.length && a[i + 2].startsWith("[") ? a[i + 2] : "[]";
                System.out.println("== " + a[i] + " " + a[i + 1] + " " + args);
                for (Resultado r : app.llamar(a[i], a[i + 1], args, 60000)) {
                    System.out.println("PluginResult " + r);
                }
                i += args.equals(i + 2 < a.length ? a[i + 2] : null) ? 3 : 2;
            }
            System.out.print(app.impreso());
        }
    }
}
