package es.eltezo.plugins.Printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import es.eltezo.oficomanda.Arranque;

/** Zqprinter imprime la comanda por CydaLin en el puerto serie ttyMT2 (un fichero aqui). */
@RunWith(RobolectricTestRunner.class)
public class ZqprinterPluginTest {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();
    private File puerto;

    @Before
    public void puertoSerie() throws Exception {
        System.setProperty("cydalin.serial.dir", carpeta.getRoot().getPath());
        puerto = carpeta.newFile("ttyMT2");
    }

    @After
    public void limpiar() {
        System.clearProperty("cydalin.serial.dir");
    }

    private String recibido() throws Exception {
        return new String(Files.readAllBytes(puerto.toPath()), StandardCharsets.ISO_8859_1);
    }

    private static String json(String comanda) {
        return "[\"" + comanda.replace("\"", "\\\"") + "\"]";
    }

    @Test
    public void printComandaImprimeCabeceraYLineasCortadasA32() throws Exception {
        String comanda = "{'Cabecera':{'Camarero':{'Nombre':'Luis'},'NomZona':'Terraza','NomMesa':'Mesa 4','Comensales':'3'},"
                + "'LineasComanda':[{'Descripcion':'Café','Unidades':'2'},"
                + "{'Descripcion':'Tostada de tomate con jamón ibérico y aceite','Unidades':'10'}]}";
        Arranque app = Arranque.iniciar(null, null);

        assertEquals("[OK Impresion correcta]", app.llamar("Zqprinter", "printComanda", json(comanda.replace('\'', '"')), 5000).toString());

        String bytes = recibido();
        assertTrue(bytes.startsWith("\u001b@\u001bR\u0002"));
        for (String linea : new String[]{"Camarero: Luis", "TPV: COMANDERO", "Zona: Terraza", "Mesa: Mesa 4", "N. Comensales: 3"}) {
            assertTrue(linea, bytes.contains(linea + "\n"));
        }
        // unidades alineadas a la derecha en 3, en negrita, y la linea cortada a 32 caracteres
        assertTrue(bytes.contains("\u001bE\u0001\u001b-\u0000\u001dB\u0000\u001d!\u0000  2 Café\u001bE\u0000"));
        assertTrue(bytes.contains(" 10 Tostada de tomate con jamón \u001bE\u0000"));
        assertTrue(bytes.endsWith("\u001bd\u0004"));
    }

    @Test
    public void comandaSinLineasNiComensalesImprimeSoloLaCabecera() throws Exception {
        Arranque app = Arranque.iniciar(null, null);

        app.llamar("Zqprinter", "printComanda", json("{\"Cabecera\":{\"Camarero\":{\"Nombre\":\"Ana\"},\"NomZona\":\"Sala\",\"NomMesa\":\"2\"}}"), 5000);

        String bytes = recibido();
        assertTrue(bytes.contains("Mesa: 2\n"));
        assertFalse(bytes.contains("N. Comensales"));
        assertFalse(bytes.contains("\u001bE\u0001"));
    }

    @Test
    public void checkStatusSegunSiElPuertoAbreYElEstado() throws Exception {
        Arranque app = Arranque.iniciar(null, null);
        // el fichero del puerto hace de impresora: su primer byte es la respuesta a DLE EOT 1
        Files.write(puerto.toPath(), new byte[]{0x12});
        assertEquals("[OK 0]", app.llamar("Zqprinter", "checkStatus", "[]", 5000).toString());

        Files.write(puerto.toPath(), new byte[]{0x1A});
        assertEquals("fuera de linea (sin papel)", "[ERROR Error de comunicación con la impresora integrada]", app.llamar("Zqprinter", "checkStatus", "[]", 5000).toString());

        assertTrue(puerto.delete());
        assertEquals("[ERROR Error de comunicación con la impresora integrada]", app.llamar("Zqprinter", "checkStatus", "[]", 5000).toString());
        assertEquals("[ERROR Error de comunicación con la impresora integrada]", app.llamar("Zqprinter", "printComanda", json("{\"Cabecera\":{}}"), 5000).toString());
    }
}
