package es.eltezo.oficomanda;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** La app arranca y el puente de Cordova llega a los plugins de config.xml. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void losPluginsDeConfigXmlResponden() throws Exception {
        Arranque app = Arranque.iniciar(null, null);

        // Each result prints as its state and message, so this expects exactly one OK result with
        // that text.
        List<Arranque.Resultado> test = app.llamar("OfiComandaBraroto", "test", "[]", 5000);
        assertEquals("[OK Test Plugin Braroto Funcionando]", test.toString());

        List<Arranque.Resultado> greet = app.llamar("Zqprinter", "greet", "[\"Ana\"]", 5000);
        assertEquals("[OK Hello, Ana]", greet.toString());

        // An action the plugin does not handle must still answer, with state INVALID_ACTION.
        List<Arranque.Resultado> otra = app.llamar("OfiComandaBraroto", "desconocida", "[]", 5000);
        assertEquals("INVALID_ACTION", otra.get(0).estado);
    }
}
