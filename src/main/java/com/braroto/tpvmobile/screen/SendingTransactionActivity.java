/*
 * Runs one connection operation against a device and shows its result, with buttons to print,
 * email or leave. Callers go through openActivityForSend or openActivityForSendWithCallback, which
 * put the device, operation, listeners and redirect in the StackService singleton and start this
 * activity for a result; onCreate reads that record back and finishes at once if it is missing.
 * sendOperation hands device and operation to SendingTransactionView with a listener that forwards
 * every callback to the caller's listener, stops a 30-second slow-connection timer, and on
 * completion shows the buttons. The sending flag blocks close, back and up until paramsUpdated
 * clears it. Launches flagged as backup center get their own theme and tint.
 */
package com.braroto.tpvmobile.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.braroto.TpvMobileBraroto.R;
import com.braroto.tpvmobile.connection.IConnectionTransactionListener;
import com.braroto.tpvmobile.connection.TransactionResult;
import com.braroto.tpvmobile.connection.operation.ConnectionOperation;
import com.braroto.tpvmobile.devices.IDeviceListener;
import com.braroto.tpvmobile.error.UnableToConnect;
import com.braroto.tpvmobile.service.ISelectionDevice;
import com.braroto.tpvmobile.service.StackService;
import com.braroto.tpvmobile.service.StackService.DataForSendingConnectionRedirect;
import com.braroto.tpvmobile.service.TpvLoaderService;

import java.util.EnumMap;
import java.util.Map;

public class SendingTransactionActivity extends AppCompatActivity {

    /**
     * Boolean intent extra that selects the backup-center theme and tint.
     */
    public static final String BACKUP_CENTER_OPERATION = "BACKUP_CENTER_OPERATION";
    /**
     * Set to true on the redirect intent started when leaving.
     */
    public static final String HIDE_MENU = "HIDE_MENU";
    /**
     * Title resource for each event type; a type missing here gets an empty title.
     */
    private static final Map<IDeviceListener.EventType, Integer> mapEventTitle;

    static {

        mapEventTitle = new EnumMap<IDeviceListener.EventType, Integer>(IDeviceListener.EventType.class);
        mapEventTitle.put(IDeviceListener.EventType.SALE, R.string.sale);
        mapEventTitle.put(IDeviceListener.EventType.QUERY, R.string.query);
        mapEventTitle.put(IDeviceListener.EventType.REFUND, R.string.refund);
        mapEventTitle.put(IDeviceListener.EventType.RECEIPT, R.string.receipt);
        mapEventTitle.put(IDeviceListener.EventType.REVERSAL, R.string.reversal);
        mapEventTitle.put(IDeviceListener.EventType.DUPLICATE, R.string.duplicate);
        mapEventTitle.put(IDeviceListener.EventType.CLOSE_SESSION, R.string.close_session);
        mapEventTitle.put(IDeviceListener.EventType.PREAUTHORIZATION, R.string.preauthorization);
        mapEventTitle.put(IDeviceListener.EventType.PREAUTHORIZATION_CONFIRMATION, R.string.preauthorization_confirmation);
        mapEventTitle.put(IDeviceListener.EventType.PREPAID_CHECK_BALANCE, R.string.prepaid_check_balance);
        mapEventTitle.put(IDeviceListener.EventType.PREPAID_RECHARGE, R.string.prepaid_recharge);
        mapEventTitle.put(IDeviceListener.EventType.PREPAID_REVERSAL, R.string.prepaid_reversal);
        mapEventTitle.put(IDeviceListener.EventType.PREPAID_REIMBURSEMENT, R.string.prepaid_reimbursement);
        mapEventTitle.put(IDeviceListener.EventType.CASH_WIDTHDRAW, R.string.cash_withdraw);
    }

    private SendingTransactionView sendingTransactionView;
    private DataForSendingConnectionRedirect data;
    /**
     * Stays true until paramsUpdated arrives; while true, every exit path refuses to leave.
     */
    private boolean sending = true;
    /**
     * Kept as a field because the completion callback sets its visibility.
     */
    private ImageButton emailBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sending_transaction);
        sendingTransactionView = (SendingTransactionView) findViewById(R.id.sendingTransaction);
        // The image may be absent from the layout, hence the null check before tinting.
        if (isBackupOperation()) {
            ImageView tpvImage = sendingTransactionView.findViewById(R.id.tpv_image);
            if (tpvImage != null) {
                ImageViewCompat.setImageTintList(tpvImage,
                        ColorStateList.valueOf(ContextCompat.getColor(this, R.color.backupAccent)));
            }
        }
        // Buttons stay hidden until the operation completes.
        sendingTransactionView.hideButtons();
        data = StackService.getInstance().getDataForSendingConnectionRedirect();
        // Launched without openActivityForSend data, or with no operation, there is nothing to
        // send.
        if (data == null || data.getOperation() == null) {
            finish();
            return;
        }
        View btns = findViewById(R.id.transaction_btns);
        sending = true;
        data.getOperation().moveActivity(this);
        // setupBtns must run before sendOperation, since the completion callback uses emailBtn,
        // which is assigned only in setupBtns.
        setupBtns(btns);
        sendOperation(btns);
        setupActionBar();
    }

    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        if (isBackupOperation()) {
            theme.applyStyle(R.style.BackupCenterTheme, true);
        }
        return theme;
    }

    private void sendOperation(View btns) {
        // Only onFinish matters: after 30 s without an error or completion it shows a
        // slow-connection toast but does not stop the operation.
        CountDownTimer timer = new CountDownTimer(30 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                //NOP
            }

            @Override
            public void onFinish() {
                Toast.makeText(SendingTransactionActivity.this, R.string.connection_slow, Toast.LENGTH_SHORT).show();
            }
        };
        sendingTransactionView.send(
                data.getSelectionDevice(),
                data.getOperation(),
                new IConnectionTransactionListener() {
                    @Override
                    public void error(UnableToConnect unableToConnect) {
                        timer.cancel();
                        if (data.getListener() != null) {
                            data.getListener().error(unableToConnect);
                        }
                        // On either error the title changes but the buttons stay hidden.
                        setTitle(R.string.result);
                    }

                    @Override
                    public void error(TransactionResult result) {
                        timer.cancel();
                        if (data.getListener() != null) {
                            data.getListener().error(result);
                        }
                        setTitle(R.string.result);
                    }

                    @Override
                    public void complete(TransactionResult result) {
                        timer.cancel();
                        if (data.getListener() != null) {
                            data.getListener().complete(result);
                        }
                        // Home-up is turned off on completion, so the result is left through the
                        // buttons, back, or the up handler.
                        if (getSupportActionBar() != null) {
                            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                        }
                        setTitle(R.string.result);
                        // Email is offered only when the caller supplied a listener for it.
                        emailBtn.setVisibility(data.getSendEmaiClickListener() == null ? View.GONE : View.VISIBLE);
                        btns.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void paramsUpdated(int i) {
                        if (data.getListener() != null) {
                            data.getListener().paramsUpdated(i);
                        }
                        // Codes 0 and 1 update silently; higher codes show their label from
                        // R.array.params.
                        if (i > 1) {
                            runOnUiThread(() -> {
                                Toast.makeText(SendingTransactionActivity.this, getDetail(SendingTransactionActivity.this, i, R.array.params), Toast.LENGTH_LONG).show();
                            });
                        }
                        // Only this callback clears sending; complete and error do not.
                        sending = false;
                    }
                }
        );
        // The timer is started after send and only for devices that are not embedded.
        if (!TpvLoaderService.getInstance().usedAndroidFactory().hasEmbeddedDevice()) {
            timer.start();
        }

    }

    /**
     * resId names a typed array of two references, index 0 to an int array of codes and index 1 to
     * a parallel string array of labels; for codes {2, 3} and labels {"A", "B"}, code 3 returns
     * "B", and an unlisted code returns null.
     */
    private String getDetail(Context context, int code, int resId) {
        Resources res = context.getResources();
        TypedArray array = res.obtainTypedArray(resId);
        int codeId = array.getResourceId(0, 0);
        int labelsId = array.getResourceId(1, 0);
        int[] codesArray = res.getIntArray(codeId);
        String[] labels = res.getStringArray(labelsId);
        array.recycle();

        for (int indexArray = 0; indexArray < codesArray.length; indexArray++) {
            if (codesArray[indexArray] == code) {
                return labels[indexArray];
            }
        }
        return null;
    }

    private void setupActionBar() {
        // Up is enabled while sending, but the up handler ignores it until sending is cleared.
        Integer resourceTitle = mapEventTitle.get(data.getOperation().eventType());
        setTitle(resourceTitle != null ? getString(resourceTitle) : "");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setupBtns(View btns) {
        ImageButton print = btns.findViewById(R.id.printButton);
        ImageButton exit = btns.findViewById(R.id.closeButton);
        emailBtn = btns.findViewById(R.id.emailButton);
        // Print passes false to the view's print.
        print.setOnClickListener((view) -> sendingTransactionView.print(false));
        // Once sending is cleared, leaving starts the redirect with CLEAR_TOP and HIDE_MENU, then
        // finishes; unlike back and up, this path sets no RESULT_OK.
        exit.setOnClickListener((view) -> {
            if (!sending) {
                if (data.getRedirect() != null) {
                    Intent intent = new Intent(this, data.getRedirect());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(HIDE_MENU, true);
                    startActivity(intent);
                }
                finish();
            } else {
                Toast.makeText(this, R.string.wait_until_finished, Toast.LENGTH_LONG)
                        .show();
            }
        });

        // Passes the view's current result to the caller's email handler.
        emailBtn.setOnClickListener((view) -> data.getSendEmaiClickListener().process(view,sendingTransactionView.getResult()));
    }

    private boolean isBackupOperation() {
        // False when there is no intent or the extra is absent.
        return getIntent() != null && getIntent().getBooleanExtra(BACKUP_CENTER_OPERATION, false);
    }

    /**
     * Backup-aware overload without a close listener.
     */
    public static void openActivityForSend(
            Activity activity,
            ISelectionDevice selectionDevice,
            ConnectionOperation operation,
            IConnectionTransactionListener listener,
            Class<?> redirect,
            StackService.OnTransactionActionClick emailClickListener,
            boolean isBackupCenter) {
        openActivityForSendWithCallback(activity, selectionDevice, operation,
                listener, redirect, emailClickListener, null, isBackupCenter);
    }

    /**
     * Plain overload: no close listener, not a backup-center launch.
     */
    public static void openActivityForSend(
            Activity activity,
            ISelectionDevice selectionDevice,
            ConnectionOperation operation,
            IConnectionTransactionListener listener,
            Class<?> redirect,
            StackService.OnTransactionActionClick emailClickListener) {
        openActivityForSendWithCallback(activity, selectionDevice, operation,
                listener, redirect, emailClickListener, null, false);
    }

    public static void openActivityForSendWithCallback(
            Activity activity,
            ISelectionDevice selectionDevice,
            ConnectionOperation operation,
            IConnectionTransactionListener listener,
            Class<?> redirect,
            StackService.OnTransactionActionClick emailClickListener,
            View.OnClickListener closeListener,
            boolean isBackupCenter) {
        // The record is passed through the StackService singleton rather than the intent; only the
        // backup flag travels as an extra.
        DataForSendingConnectionRedirect data = new DataForSendingConnectionRedirect(
                selectionDevice,
                null,
                operation,
                listener,
                redirect,
                emailClickListener,
                closeListener);
        StackService.getInstance().setDataForSendingConnectionRedirect(data);
        Intent intent = new Intent(activity, SendingTransactionActivity.class);
        intent.putExtra(SendingTransactionActivity.BACKUP_CENTER_OPERATION, isBackupCenter);
        // The request code comes from the operation's event type, so the caller can tell which
        // result came back.
        activity.startActivityForResult(intent, operation.eventType().getRequestType());
    }

    @Override
    public void finish() {
        if(data != null && data.getCloseListener() != null){
            data.getCloseListener().onClick(sendingTransactionView);
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        if (!sending) {
            if (data.getRedirect() != null) {
                Intent intent = new Intent(this, data.getRedirect());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(HIDE_MENU, true);
                setResult(Activity.RESULT_OK);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
        } else {
            Toast.makeText(this, R.string.wait_until_finished, Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up acts like back once sending is cleared; while sending it falls through to the default
        // handling with no toast.
        if (android.R.id.home == item.getItemId()) {
            if (!sending) {
                if (data.getRedirect() != null) {
                    Intent intent = new Intent(this, data.getRedirect());
                    intent.putExtra(HIDE_MENU, true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    setResult(Activity.RESULT_OK);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
