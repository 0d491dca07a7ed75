// Stand-in for the Castles printer cradle that CtPrint reaches over Wi-Fi (a device, not available here).
// A local server on the port CtPrint uses that answers its JSON protocol: each command is answered with a
// 4-byte little-endian length and a JSON with its "status"; Mode 2 takes the "Len" bytes that follow.
// It keeps the pages it printed and the cut-paper setting; its paper (in dot rows) can run out.
package CTOS;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CunaCastles implements AutoCloseable {

    /** Bytes de una fila de puntos de la pagina (432 puntos). */
    public static final int BYTES_FILA = 432 / 8;

    /** Paginas impresas, tal como llegaron entre la orden de inicio y la de imprimir. */
    public final List<byte[]> paginas = new ArrayList<>();
    /** Ultimo ajuste de corte de papel recibido (1 completo, 2 parcial). */
    public volatile int corte = 0;
    /** Filas de puntos de papel que quedan. */
    public volatile int papel;

    private final ServerSocket servidor;
    private ByteArrayOutputStream pagina = new ByteArrayOutputStream();
    private int ultimaOrden = 0;

    public CunaCastles(int puerto, int papel) throws IOException {
        this.papel = papel;
        servidor = new ServerSocket();
        servidor.setReuseAddress(true);
        servidor.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), puerto));
        Thread hilo = new Thread(() -> {
            while (!servidor.isClosed()) {
                try (Socket conexion = servidor.accept()) {
                    atender(conexion.getInputStream(), conexion.getOutputStream());
                } catch (Exception e) {
                    // conexion cerrada por el terminal o cuna apagada
                }
            }
        }, "CunaCastles");
        hilo.setDaemon(true);
        hilo.start();
    }

    private void atender(InputStream in, OutputStream out) throws Exception {
        DataInputStream datos = new DataInputStream(in);
        JSONObject orden;
        while ((orden = leerJson(in)) != null) {
            if (orden.getInt("Mode") == 2) {
                responder(out, "SUCCESS");
                byte[] recibidos = new byte[orden.getInt("Len")];
                datos.readFully(recibidos);
                if (ultimaOrden == 1) pagina.write(recibidos);
                else if (ultimaOrden == 3) corte = recibidos[0];
                responder(out, "SUCCESS");
                continue;
            }
            ultimaOrden = orden.getInt("Cmd");
            switch (ultimaOrden) {
                case 1: // inicio de pagina
                case 3: // ajuste de corte: el dato llega con Mode 2
                case 4: // peticion de estado: el estado se lee con la orden 5
                    responder(out, "SUCCESS");
                    break;
                case 2: // imprimir lo recibido
                    responder(out, imprimir());
                    break;
                case 5:
                    responder(out, papel > 0 ? "SUCCESS" : "NO_PAPER");
                    break;
                default:
                    responder(out, "UNKNOWN_COMMAND");
            }
        }
    }

    private String imprimir() {
        byte[] bytes = pagina.toByteArray();
        pagina = new ByteArrayOutputStream();
        int filas = (bytes.length + BYTES_FILA - 1) / BYTES_FILA;
        if (filas > papel) {
            papel = 0;
            return "NO_PAPER";
        }
        papel -= filas;
        paginas.add(bytes);
        return "SUCCESS";
    }

    /** Lee un objeto JSON completo (las llaves equilibradas); null si el terminal cerro la conexion. */
    private static JSONObject leerJson(InputStream in) throws Exception {
        ByteArrayOutputStream texto = new ByteArrayOutputStream();
        int nivel = 0, c;
        while ((c = in.read()) >= 0) {
            if (c == '{') nivel++;
            if (nivel > 0) texto.write(c);
            if (c == '}' && --nivel == 0) return new JSONObject(texto.toString("UTF-8"));
        }
        return null;
    }

    private static void responder(OutputStream out, String status) throws Exception {
        byte[] json = new JSONObject().put("status", status).toString().getBytes(StandardCharsets.UTF_8);
        byte[] respuesta = new byte[4 + json.length];
        for (int i = 0; i < 4; i++) respuesta[i] = (byte) (json.length >> (8 * i));
        System.arraycopy(json, 0, respuesta, 4, json.length);
        out.write(respuesta);
        out.flush();
    }

    @Override
    public void close() throws IOException {
        servidor.close();
    }
}
