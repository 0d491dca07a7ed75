package es.eltezo.oficomanda;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Locale;

/**
 * Mantiene el campo como un importe con dos decimales mientras se escribe: los digitos son centimos.
 */
public class NumberTextWatcher implements TextWatcher {

    private final EditText editText;
    private boolean formateando = false;

    public NumberTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // setText below fires this callback again; the flag keeps that nested call from
        // reformatting.
        if (formateando) {
            return;
        }
        // Example: "1.234" keeps digits 1234, shown as 12.34; leading zeros go but one digit
        // stays, so "0.05" gives 5 cents.
        String digitos = s.toString().replaceAll("[^0-9]", "").replaceFirst("^0+(?=\\d)", "");
        long centimos = digitos.isEmpty() ? 0 : Long.parseLong(digitos);
        String importe = String.format(Locale.ROOT, "%d.%02d", centimos / 100, centimos % 100);
        // Equal text is left alone, which stops the loop of rewrites.
        if (!importe.equals(s.toString())) {
            formateando = true;
            editText.setText(importe);
            editText.setSelection(importe.length());
            formateando = false;
        }
    }
}
