/*
 * Asks whether to print a copy of the text passed in the "textoImprimir" extra and, on "Si",
 * prints it on the device printer as left-aligned text at size 24. Both answers end the activity
 * with RESULT_OK and the incoming intent, so the caller cannot tell from the result whether a copy
 * was printed.
 */
package es.eltezo.oficomanda;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.braroto.tpvmobile.print.IPrintListener;
import com.braroto.tpvmobile.print.PrintError;
import com.braroto.tpvmobile.print.PrintResult;
import com.ralbevio.sdk.cm5.deviceLibrary.Printer.Align;
import com.ralbevio.sdk.cm5.deviceLibrary.Printer.Printer;

public class ImprimirCopia extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imprimir_copia);
        getSupportActionBar().hide();
        Inicializar();
    }

    private void Inicializar() {
        String textoAImprimir = getIntent().getStringExtra("textoImprimir");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("¿Desea imprimir una copia?");
        // A non-cancelable dialog leaves only the two buttons as exits, so every path reaches
        // setResult and finish.
        builder.setCancelable(false);

        builder.setPositiveButton("Si", (dialog, id) -> {

            try {
                Printer impresora = new Printer(this);
                impresora.initPrinter();

                int textSize = 24;
                impresora.setTypeface(Typeface.DEFAULT);
                impresora.appendStr(textoAImprimir, textSize, Align.LEFT, false);


                final IPrintListener listenerTemp = new IPrintListener() {
                    @Override
                    public void complete(final PrintResult printResult) {
                    }

                    @Override
                    public void error(final PrintError printError) {
                    }
                };

                impresora.startPrint(true, printResult -> {
                    listenerTemp.complete(new PrintResult());
                });

            } catch (Exception ex) {
            }

            // This is reached even when building or starting the print job threw, because any
            // exception above is caught and ignored.
            setResult(RESULT_OK, getIntent());
            finish();
        });
        builder.setNegativeButton("No", (dialog, id) -> {
            setResult(RESULT_OK, getIntent());
            finish();
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
