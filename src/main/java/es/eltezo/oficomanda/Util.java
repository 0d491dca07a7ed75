package es.eltezo.oficomanda;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.braroto.tpvmobile.print.PrintResult;
import com.ralbevio.sdk.cm5.deviceLibrary.Printer.Align;
import com.ralbevio.sdk.cm5.deviceLibrary.Printer.Printer;

import java.util.Objects;

class Util {

    /**
     * Fades the button out and the progress bar in when show is true, and the reverse when it is
     * false.
     */
    public static void showProgress(final boolean show, final Context context, Button btn, View proBar) {
        int shortAnimTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);

        btn.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        btn.animate()
                .setDuration(shortAnimTime)
                .alpha(show ? 0 : 1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Sets the final visibility again at animation end. The listener replaces
                        // any earlier one on the same view's animator.
                        btn.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
                    }
                });

        proBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        proBar.animate()
                .setDuration(shortAnimTime)
                .alpha(show ? 1 : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        proBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                    }
                });
    }

    /**
     * Oculta el teclado virtual si se encuentra activo.
     *
     * @param activity actividad actual
     */
    public static void hideKeyboard(Activity activity) {
        Object inputService = activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Throws NullPointerException if the input method service is unavailable.
        Objects.requireNonNull(inputService);
        InputMethodManager inputMethodManager = (InputMethodManager) inputService;

        // Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        // If no view currently has focus, create a new one, just so we can grab a window token from it.
        if (view == null) {
            view = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Tries the built-in CM5 printer first. Only an exception thrown while printCM5 runs switches
     * to the Android print framework.
     */
    public static void print(Context context, Bitmap bitmapImage) {

        try {
            printCM5(context, bitmapImage);
        } catch (Exception e) {
            printBluetooth(context, bitmapImage);
        }
    }

    public static void printCM5(Context context, Bitmap bitmapImage) {

        final Printer printer = new Printer(context);

        printer.initPrinter();

        printer.appendImage(bitmapImage, Align.CENTER);

        // The print result is discarded. Nothing is reported back to the caller.
        printer.startPrint(true, printResult -> new PrintResult());

    }

    public static void printBluetooth(Context context, Bitmap bitmapImage) {

        // Get a PrintManager instance
        PrintManager printManager = (PrintManager)context.getSystemService(Context.PRINT_SERVICE);

        // Set job name, which will be displayed in the print queue
        String jobName = context.getString(R.string.title_ticket);

        // Start a print job, passing in a PrintDocumentAdapter implementation
        // to handle the generation of a print document
        if (printManager != null) {

            // The bitmap is sent as a one-page PDF built by CustomPrintAdapter. With default
            // attributes, media size and color come from the system print dialog. Nothing is
            // printed when the print service is unavailable.
            printManager.print(jobName, new CustomPrintAdapter(context, bitmapImage),
                    new PrintAttributes.Builder().build());
        }
    }

}
