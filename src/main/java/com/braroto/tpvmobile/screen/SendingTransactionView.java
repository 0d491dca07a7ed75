/*
 * Shows the progress and outcome of a transaction sent to a selected device, then renders and
 * prints the resulting ticket. send either stores its arguments in StackService and launches
 * SelectDeviceActivity when no device is selected, or calls sendConnected. sendConnected shows the
 * sending state and hides the navigation bar. A background thread then runs the operation, and the
 * connection callbacks return to the UI thread through sendOperationComplete or sendOperationError
 * before reaching the caller's listener. The result field is the shared state: showPrint sets it,
 * showError clears it, and every print path and the additional action read it when they run.
 */
package com.braroto.tpvmobile.screen;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.braroto.TpvMobileBraroto.R;
import com.braroto.tpvmobile.Device;
import com.braroto.tpvmobile.connection.IConnectionTransactionListener;
import com.braroto.tpvmobile.connection.ResultType;
import com.braroto.tpvmobile.connection.TransactionResult;
import com.braroto.tpvmobile.connection.operation.ConnectionOperation;
import com.braroto.tpvmobile.devices.DeviceInfo;
import com.braroto.tpvmobile.dll.AccesoDLL;
import com.braroto.tpvmobile.error.UnableToConnect;
import com.braroto.tpvmobile.print.IPrintListener;
import com.braroto.tpvmobile.print.PrintError;
import com.braroto.tpvmobile.print.PrintResult;
import com.braroto.tpvmobile.print.PrintTicket;
import com.braroto.tpvmobile.print.Printer;
import com.braroto.tpvmobile.print.VoidPrinter;
import com.braroto.tpvmobile.service.ISelectionDevice;
import com.braroto.tpvmobile.service.ScreenService;
import com.braroto.tpvmobile.service.StackService;

import java.util.Arrays;
import java.util.List;

public class SendingTransactionView extends LinearLayout {

    /**
     * Error codes in this list make showError render its text as HTML with the ic_error icon. They
     * also make showTransactionResultError show the possible-duplicate message instead of the
     * detailed error.
     */
    private static final List<Integer> TIMEOUT_ERRORS_POSSIBLE_DUPLICATE = Arrays.asList(128, 130);

    /**
     * showPrint ends with print(autoPrint). True prints the original ticket at once, and false
     * opens the sheet that offers a client or merchant copy.
     */
    private boolean autoPrint = false;
    private ICancelSelection cancelSelection;
    private Printer printer;
    /**
     * Read when a print or additional-action click runs, not when the handler is set. It is
     * therefore null before any result and after any error.
     */
    private TransactionResult result;
    private OnResultActionListener additionalActionListener;
    /**
     * Set only by hideButtons and read only in showPrint, where it overrides the button visibility
     * set just before.
     */
    private boolean hideBtns = false;
    /**
     * Becomes true only when the device reports paramsUpdated. Completion and errors leave it
     * unchanged.
     */
    private boolean finished = false;
    /**
     * Assigned on the background thread in checkInitialization. sendOperation connects through
     * this field.
     */
    private Device device;
    /**
     * Captured once in draw at construction. The launcher callback, the print helpers and the
     * dialogs use it.
     */
    private Activity activity;

    /**
     * Registered in draw. It stays null when the context did not resolve to an Activity at
     * construction.
     */
    private ActivityResultLauncher<Intent> btResultLauncher;

    /**
     * Every constructor calls draw, which registers the launcher and inflates the layout.
     */
    public SendingTransactionView(Context context) {
        super(context);
        draw();
    }

    public SendingTransactionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        draw();
    }

    public SendingTransactionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        draw();
    }

    public SendingTransactionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        draw();
    }

    public ICancelSelection getCancelSelection() {
        return cancelSelection;
    }

    public void setCancelSelection(ICancelSelection cancelSelection) {
        this.cancelSelection = cancelSelection;
    }

    public boolean isAutoPrint() {
        return autoPrint;
    }

    public void setAutoPrint(boolean autoPrint) {
        this.autoPrint = autoPrint;
    }

    /**
     * The button stays hidden until showPrint, which shows it only when a listener has been set
     * here. Clicks pass the result as it is at click time.
     */
    public void setAditionTextButton(@StringRes int resourceText, OnResultActionListener additionalActionListener) {
        this.additionalActionListener = additionalActionListener;
        Button button = findViewById(R.id.aditionalAction);
        button.setText(resourceText);
        attach(button, additionalActionListener);
    }

    /**
     * Does nothing when the context chain holds no Activity. The ScreenService config hook runs
     * before anything else so it can adjust this view. With no selected device, the arguments are
     * parked in StackService and device selection is launched. The launcher callback finishes the
     * host activity if selection is cancelled.
     */
    public void send(ISelectionDevice selectionDevice, ConnectionOperation operation, IConnectionTransactionListener transactionListener) {
        if (getActivity(getContext()) == null) {
            return;
        }
        ScreenService.ISendingTransactionConfig sendingTransactionConfig = ScreenService.getInstance().getSendingTransactionConfig();
        if (sendingTransactionConfig != null) {
            sendingTransactionConfig.onBuild(this);
        }

        printer = selectionDevice.getSelectedPrinter();

        // showPrint makes this ticket text visible, so it is hidden again before a new send on a
        // reused view.
        findViewById(R.id.ticket).setVisibility(View.GONE);
        Device device = selectionDevice.getSelectedDevice();
        if (device == null) {
            StackService.DataForSendingConnection dataForSendingConnection = new StackService.DataForSendingConnection(selectionDevice, this, operation, transactionListener);
            StackService.getInstance().setDataForSendingConnection(dataForSendingConnection);
            Intent intent = new Intent(getContext(), SelectDeviceActivity.class);
            btResultLauncher.launch(intent);
        } else {
            sendConnected(device, selectionDevice, operation, transactionListener);
        }
    }

    /**
     * Switches to the sending state and hides the navigation bar on the activity captured at
     * construction, then starts the operation.
     */
    public void sendConnected(Device device, ISelectionDevice selectionDevice, ConnectionOperation operation, IConnectionTransactionListener transactionListener) {
        showSending();
        hideSystemUI(activity);
        checkInitialization(device, selectionDevice,operation,transactionListener);
    }

    /**
     * On API 30 and above, only the navigation bars are hidden through the insets controller.
     * Older versions use the legacy flags, which also request fullscreen and immersive sticky
     * mode.
     */
    private void hideSystemUI(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.getWindow().getInsetsController().hide(WindowInsets.Type.navigationBars());
        } else {
            View decorView = activity.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            // ORing keeps any visibility flags already set on the decor view.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | uiOptions);
        }
    }

    private void showSystemUI(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.getWindow().getInsetsController().show(WindowInsets.Type.navigationBars());
        } else {
            View decorView = activity.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            // ANDing with the complement clears exactly the five flags set by hideSystemUI and
            // leaves any others alone.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~uiOptions);
        }
    }

    /**
     * Runs the connection work on a new thread and keeps it off the UI thread. The device and
     * printer fields are re-read from the selection at that moment. The progress view is hidden
     * through runOnUiThread, because views can only be changed on the UI thread.
     */
    private void checkInitialization(Device device, ISelectionDevice selectionDevice, ConnectionOperation connectionOperation, IConnectionTransactionListener transactionListener) {
        final View view = findViewById(R.id.progress);
        new Thread(() -> {
            this.device = selectionDevice.getSelectedDevice();
            this.printer = selectionDevice.getSelectedPrinter();
            Activity activity = getActivity(getContext());
            activity.runOnUiThread(() -> view.setVisibility(GONE));
            sendOperation(device, connectionOperation, transactionListener);
        }).start();
    }

    /**
     * Executes the operation once the device connection is available. The caller's listener is
     * wrapped so that completion and both error forms update this view on the UI thread before
     * they are forwarded. paramsUpdated marks the view finished and is forwarded directly, on
     * whatever thread the connection calls it.
     */
    private void sendOperation(Device device, ConnectionOperation connectionOperation, IConnectionTransactionListener transactionListener) {
        final Activity context = getActivity(getContext());
        if (context == null) {
            return;
        }
        this.device.connect(connection ->
                connection.execute(connectionOperation, new IConnectionTransactionListener() {
                    @Override
                    public void error(UnableToConnect exception) {
                        sendOperationError(context, exception, transactionListener);
                    }

                    @Override
                    public void complete(TransactionResult transactionResult) {
                        sendOperationComplete(context, transactionResult, transactionListener);
                    }

                    @Override
                    public void error(TransactionResult transactionResult) {
                        sendOperationError(context, transactionResult, transactionListener);
                    }

                    @Override
                    public void paramsUpdated(int result) {
                        finished = true;
                        transactionListener.paramsUpdated(result);
                    }
                })
        );
    }

    /**
     * The ticket is rendered, and the result field set, before the caller's listener runs. A
     * listener can therefore read getResult.
     */
    private void sendOperationComplete(Activity context, TransactionResult transactionResult, IConnectionTransactionListener transactionListener) {
        context.runOnUiThread(() -> {
            showSystemUI(context);
            showPrint(transactionResult);
            if (transactionListener != null) {
                transactionListener.complete(transactionResult);
            }
        });
    }


    /**
     * Restores the navigation bar and shows the connection error. The listener receives the
     * original exception, not the mapped code.
     */
    private void sendOperationError(Activity context, UnableToConnect exception, IConnectionTransactionListener transactionListener) {
        context.runOnUiThread(() -> {
            showSystemUI(context);
            // 64 is the error code reported for a connection timeout
            int code = exception.isForTimeout() ? 64 : exception.getErrorCode();
            // The detail lookup uses the same mapped code. A timeout becomes showError(64, detail
            // for 64), and 64 is not in the duplicate list, so the text is shown plain with the
            // nook icon.
            showError(code, DeviceInfo.getErrorDetail(getContext(), exception.isForTimeout() ? 64 : code));
            if (transactionListener != null) {
                transactionListener.error(exception);
            }
        });
    }

    /**
     * validateTransaction decides whether the result carries anything worth showing. For example,
     * empty screen data, an empty response and error 0 give the generic card_reading_none message
     * with code 1002.
     */
    private void sendOperationError(Activity context, TransactionResult transactionResult, IConnectionTransactionListener transactionListener) {
        context.runOnUiThread(() -> {
            showSystemUI(context);
            if (validateTransaction(transactionResult)) {
                showTransactionResultError(transactionResult);
            } else {
                showError(1002, getActivity(getContext()).getString(R.string.card_reading_none));
            }
            if (transactionListener != null) {
                transactionListener.error(transactionResult);
            }
        });
    }

    /**
     * The detail is looked up for the error code when it is above 1, and for code 2 otherwise.
     * When no detail text exists, the shown code falls back to 2.
     */
    private void showTransactionResultError(TransactionResult transactionResult) {
        String content;
        if (transactionResult.getError() > 1) {
            content = DeviceInfo.getErrorDetail(getContext(), transactionResult.getError());
        } else {
            content = DeviceInfo.getErrorDetail(getContext(), 2);
        }

        // Examples: error 128 with detail text keeps code 128, which is in the list, so the
        // possible-duplicate message is shown. Error 300 without detail text gives code 2 and
        // detail 2. Error 1 keeps code 1 but shows the detail for 2.
        int errorCode = content == null ?
                2 : transactionResult.getError();
        if (content == null) content = DeviceInfo.getErrorDetail(getContext(), errorCode);
        showError(errorCode, TIMEOUT_ERRORS_POSSIBLE_DUPLICATE.contains(errorCode) ?
                getActivity(getContext()).getString(R.string.card_reading_error_possible_duplicate) :
                getActivity(getContext()).getString(R.string.card_reading_error, content, transactionResult.getRawScreenData(), transactionResult.getRawResponse()));
    }

    /**
     * Registering the launcher here ties construction to the host's lifecycle, because AndroidX
     * rejects registration once the activity has reached STARTED.
     */
    private void draw() {
        final Activity activity = getActivity(getContext());
        this.activity = activity;
        if (activity != null)
            btResultLauncher = ((AppCompatActivity) activity)
                    .registerForActivityResult(
                            new ActivityResultContracts.StartActivityForResult(),
                            result -> {
                                // A result code of 0 is Activity.RESULT_CANCELED. Leaving device
                                // selection without a result closes the host activity.
                                if (result.getResultCode() == 0) {
                                    this.activity.finish();
                                }
                            });
        inflate(getContext(), R.layout.sending_transaction_view, this);
        forceImage(R.id.tpv_image, R.drawable.ic_mposlogo);
        forceImage(R.id.error_icon, R.drawable.nook);
        // The print button always asks which copy to print and never prints the original.
        findViewById(R.id.printButton).setOnClickListener(v -> print(false));
    }

    /**
     * True prints the original ticket directly. False shows a bottom sheet on the UI thread,
     * unless the activity is finishing. The sheet's actions read the result field when tapped.
     */
    public void print(boolean original) {
        if (original) {
            // Needs a non-null result, because getPrinterTicket is called on it.
            sendOriginalToPrint(result);
        } else {
            AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity(getContext());
            if (appCompatActivity != null) {
                RequestPrintBottomSheetFragment requestPrintBottomSheetFragment =
                        RequestPrintBottomSheetFragment.newInstance(() -> sendClientCopyToPrint(result),
                                () -> sendMerchantCopyToPrint(result));
                appCompatActivity.runOnUiThread(() -> {
                    if (!appCompatActivity.isFinishing()) {
                        requestPrintBottomSheetFragment.show(appCompatActivity.getSupportFragmentManager(), null);
                    }
                });
            }
        }
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Builds the ticket with flags (true, false). The client copy uses (true, true), the merchant
     * copy (false, true), and the original (false, false). This overload serves the copy dialog
     * and copy retries.
     */
    private void sendCopyToPrint(TransactionResult transactionResult) {
        sendCopyToPrint(transactionResult, transactionResult.getPrinterTicket(
                activity, true, false));
    }

    private void sendClientCopyToPrint(TransactionResult transactionResult) {
        sendCopyToPrint(transactionResult, transactionResult.getPrinterTicket(
                activity, true, true));
    }

    private void sendMerchantCopyToPrint(TransactionResult transactionResult) {
        sendCopyToPrint(transactionResult, transactionResult.getPrinterTicket(
                activity, false, true));
    }

    /**
     * When printing logs are enabled, the latest host logs from AccesoDLL are appended to the
     * footer after three newlines. A failure opens a retry dialog, which reprints through the
     * one-argument overload. A failed client or merchant copy therefore retries with the (true,
     * false) ticket.
     */
    private void sendCopyToPrint(TransactionResult transactionResult, PrintTicket printerTicket) {
        if (PrintingLogsManager.getInstance(getContext()).getPrintingLogs()) {
            String logsTs = AccesoDLL.obtenerUltimosLogsHost(getContext());
            printerTicket.setFooter(printerTicket.getFooter() + "\n\n\n" + logsTs);
        }
        printer.print("copia", printerTicket, new IPrintListener() {
            @Override
            public void complete(PrintResult printResult) {
            }

            @Override
            public void error(PrintError error) {
                errorPrinting(transactionResult, error, false);
            }
        }, activity);
    }

    /**
     * After a successful print, a copy is offered unless the activity is gone or the printer is a
     * VoidPrinter. A failure offers to retry the original.
     */
    private void sendOriginalToPrint(TransactionResult transactionResult) {
        PrintTicket printerTicket = transactionResult.getPrinterTicket(
                activity, false, false);
        if (PrintingLogsManager.getInstance(getContext())
                .getPrintingLogs()) {
            String logsTs = AccesoDLL.obtenerUltimosLogsHost(getContext());
            printerTicket.setFooter(printerTicket.getFooter() + "\n\n\n" + logsTs);
        }
        printer.print("ticket", printerTicket, new IPrintListener() {
            @Override
            public void complete(PrintResult printResult) {
                if (activity.isDestroyed() || activity.isFinishing()
                        || printer instanceof VoidPrinter)
                    return;
                activity.runOnUiThread(() -> {
                    RequestCopyDialog requestCopyDialog = new RequestCopyDialog(getContext(),
                            () -> {
                                sendCopyToPrint(transactionResult);
                            });

                    // Checked again inside the posted runnable, because the activity can start
                    // finishing after the earlier check.
                    if (!activity.isFinishing()) {
                        requestCopyDialog.show();
                    }
                });
            }

            @Override
            public void error(PrintError error) {
                errorPrinting(transactionResult, error, true);
            }
        }, activity);
    }

    /**
     * The handler reads result at click time, so the listener gets null after an error.
     */
    private void attach(Button button, OnResultActionListener listener) {
        button.setOnClickListener(v -> listener.onClick(result));
    }

    /**
     * Posted to the UI thread so printer callbacks from any thread can call it. A retry that fails
     * again comes back here, so retries can repeat for as long as printing keeps failing.
     */
    private void errorPrinting(TransactionResult transactionResult, PrintError error, boolean originalVoucher) {
        activity.runOnUiThread(
                () -> {
                    ErrorPrintingDialog errorPrintingDialog = new ErrorPrintingDialog(getContext(),
                            () -> {
                                if (originalVoucher) {
                                    sendOriginalToPrint(transactionResult);
                                } else {
                                    sendCopyToPrint(transactionResult);
                                }
                            }, error.getMessage());

                    if (!activity.isFinishing()) {
                        errorPrintingDialog.show();
                    }
                }
        );
    }

    private void forceImage(int viewId, int resourceId) {
        ImageView imageView = findViewById(viewId);
        imageView.setImageResource(resourceId);
    }

    /**
     * Replaces the progress state with the error icon and message, and clears result. Later print
     * or additional-action clicks then get null. replaceUnicodeChars is applied both for HTML
     * codes and for plain codes.
     */
    private void showError(int errorCode, String text) {
        findViewById(R.id.progress_bar).setVisibility(GONE);
        findViewById(R.id.transaction_title).setVisibility(GONE);
        findViewById(R.id.tpv_image).setVisibility(GONE);
        ImageView errorImageView = findViewById(R.id.error_icon);
        errorImageView.setVisibility(VISIBLE);
        TextView textView = findViewById(R.id.transaction_result);
        textView.setVisibility(VISIBLE);
        result = null;
        if (TIMEOUT_ERRORS_POSSIBLE_DUPLICATE.contains(errorCode)) {
            errorImageView.setImageResource(R.drawable.ic_error);
            textView.setText(HtmlCompat.fromHtml(TransactionResult.replaceUnicodeChars(text), HtmlCompat.FROM_HTML_MODE_LEGACY));
        } else {
            errorImageView.setImageResource(R.drawable.nook);
            textView.setText(TransactionResult.replaceUnicodeChars(text));
        }
    }

    /**
     * Any result type other than ACCEPTED is shown as rejected, in red with the nook icon. The
     * on-screen ticket is the original (false, false) ticket: its text, signature when present,
     * contactless logo and footer.
     */
    private void showPrint(TransactionResult transactionResult) {
        Activity context = getActivity(getContext());
        if (context == null)
            return;
        findViewById(R.id.progress_bar).setVisibility(GONE);
        findViewById(R.id.transaction_title).setVisibility(GONE);
        findViewById(R.id.tpv_image).setVisibility(GONE);
        findViewById(R.id.error_icon).setVisibility(GONE);
        findViewById(R.id.transaction_result).setVisibility(GONE);
        findViewById(R.id.printButton).setVisibility(VISIBLE);
        findViewById(R.id.closeButton).setVisibility(VISIBLE);
        if (additionalActionListener != null) {
            findViewById(R.id.aditionalAction).setVisibility(VISIBLE);
        }
        // Overrides the visibility set just above, so hideButtons wins even when an additional
        // action exists.
        if (hideBtns) {
            findViewById(R.id.printButton).setVisibility(GONE);
            findViewById(R.id.closeButton).setVisibility(GONE);
            findViewById(R.id.aditionalAction).setVisibility(GONE);
        }

        View transactionTitle = findViewById(R.id.transaction_result_title);

        TextView transactionTextResult = findViewById(R.id.transactionResultText);
        if (ResultType.ACCEPTED == transactionResult.getResult()) {
            ((ImageView) transactionTitle.findViewById(R.id.transactionResultIcon)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.okay));
            transactionTextResult.setText(R.string.operation_accepted);
            transactionTextResult.setTextColor(ContextCompat.getColor(context, R.color.colorGreen));
        } else {
            ((ImageView) transactionTitle.findViewById(R.id.transactionResultIcon)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.nook));
            transactionTextResult.setText(R.string.operation_rejected);
            transactionTextResult.setTextColor(ContextCompat.getColor(context, R.color.red));
        }
        transactionTitle.setVisibility(VISIBLE);
        transactionTextResult.setVisibility(VISIBLE);

        PrintTicket printerTicket = transactionResult.getPrinterTicket(activity, false, false);
        View ticketView = findViewById(R.id.ticket_view);
        TextView textView = ticketView.findViewById(R.id.ticket);
        textView.setText(printerTicket.getContentText());
        textView.setTextColor(ContextCompat.getColor(context, R.color.textBlack));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setVisibility(VISIBLE);
        ImageView signatureImage = ticketView.findViewById(R.id.signatrue);
        if (printerTicket.getSignatureBitmap() != null) {
            signatureImage.setImageBitmap(printerTicket.getSignatureBitmap());
            signatureImage.setVisibility(VISIBLE);

        } else {
            signatureImage.setImageBitmap(null);
            signatureImage.setVisibility(GONE);
        }
        if (printerTicket.isRequireLogoContactless()) {
            ImageView nfc = ticketView.findViewById(R.id.logo_nfc);
            nfc.setVisibility(VISIBLE);
        }
        TextView footer = ticketView.findViewById(R.id.footer);
        footer.setText(printerTicket.getFooter());
        footer.setTextColor(ContextCompat.getColor(context, R.color.textBlack));
        footer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        ticketView.setVisibility(VISIBLE);
        // Must come before print, because print and its sheet actions read this field.
        result = transactionResult;
        print(autoPrint);
    }

    /**
     * Resets to the progress state: the progress bar, title and logo are shown, and the print
     * button, error icon and error text are hidden.
     */
    private void showSending() {
        findViewById(R.id.progress_bar).setVisibility(VISIBLE);
        findViewById(R.id.transaction_title).setVisibility(VISIBLE);
        findViewById(R.id.tpv_image).setVisibility(VISIBLE);
        findViewById(R.id.printButton).setVisibility(GONE);
        findViewById(R.id.error_icon).setVisibility(GONE);
        findViewById(R.id.transaction_result).setVisibility(GONE);
    }

    /**
     * Unwraps ContextWrapper base contexts recursively until an Activity is found. It returns null
     * when the chain ends on a non-wrapper context.
     */
    private Activity getActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    public interface ICancelSelection {
        void cancel();
    }

    /**
     * Receives the current result, which is null before a result arrives or after an error.
     */
    public interface OnResultActionListener {
        void onClick(TransactionResult transactionResult);
    }

    /**
     * True when the raw screen data or the raw response is non-empty, or the error is positive.
     * For example, null data, "" response and error 3 gives true.
     */
    private boolean validateTransaction(TransactionResult result) {
        if ((result.getRawScreenData() != null && !result.getRawScreenData().isEmpty())
                || (result.getRawResponse() != null && !result.getRawResponse().isEmpty())
                || (result.getError() != null && result.getError() > 0))
            return true;
        else
            return false;
    }

    /**
     * Only affects results shown after the call, because the flag is read in showPrint.
     */
    public void hideButtons() {
        hideBtns = true;
    }

    /**
     * Null until showPrint runs, and null again after any error.
     */
    public TransactionResult getResult() {
        return result;
    }

}
