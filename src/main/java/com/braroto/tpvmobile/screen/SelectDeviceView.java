/*
 * Shows a device picker and initializes the chosen payment device, or goes straight to
 * initialization when the factory has an embedded device. prepare() must run first: it stores the
 * factory, the current device and the caller's veto listener, then checks the network and either
 * shows an error, starts the embedded device, or fills the list from the factory. When
 * InitializationView reports a bound device through deviceBindListener, connectionComplete asks
 * configVetoable and then vetoable in turn, and either stores the device and notifies
 * configListener or shows the veto reason. The main list, the initialization panel and the result
 * state are switched by showMain, showProgress and showResult.
 */
package com.braroto.tpvmobile.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braroto.TpvMobileBraroto.R;
import com.braroto.tpvmobile.Device;
import com.braroto.tpvmobile.IInitializationListener;
import com.braroto.tpvmobile.devices.DeviceFactory;
import com.braroto.tpvmobile.devices.DeviceInfo;
import com.braroto.tpvmobile.devices.IDeviceBindListener;
import com.braroto.tpvmobile.error.UnableToConnect;
import com.braroto.tpvmobile.service.NetworkService;
import com.braroto.tpvmobile.service.ScreenService;

public class SelectDeviceView extends LinearLayout {

    private InitializationView initializationView;
    private DeviceFactory factory;
    /**
     * Device accepted last; set by prepare, by acceptConnection after every veto check passes, or
     * by the setter.
     */
    private Device seletedDevice;
    /**
     * Caller's veto listener, consulted after configVetoable has accepted.
     */
    private IVetoableSelectionListener vetoable;
    private NetworkService networkService;
    private IInitializationListener configListener;
    /**
     * Configured veto listener, consulted before vetoable.
     */
    private IVetoableSelectionListener configVetoable;
    /**
     * Devices behind the list; a clicked position indexes this array, so it must stay in the same
     * order as the adapter's labels.
     */
    private DeviceInfo[] devices;
    /**
     * Device currently being initialized from the list; it is cancelled when the user picks
     * another, so only one initialization runs at a time.
     */
    private DeviceInfo initializingDevice;
    /**
     * In embedded mode, when set, this handles a close click instead of finishing the activity.
     */
    private View.OnClickListener errorListener;

    /**
     * Every constructor calls draw(), which inflates the layout and wires its listeners.
     */
    public SelectDeviceView(Context context) {
        super(context);
        draw();
    }

    public SelectDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        draw();

    }

    public SelectDeviceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        draw();
    }

    public SelectDeviceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        draw();
    }

    /**
     * Sets the label of the close button shown with an error; the int overload takes a string
     * resource.
     */
    public void setErrorClickText(String error) {
        Button button = findViewById(R.id.close);
        button.setText(error);
    }

    public void setErrorClickText(int error) {
        Button button = findViewById(R.id.close);
        button.setText(error);
    }

    public void setOnErrorClickListener(View.OnClickListener listener) {
        errorListener = listener;
    }

    /**
     * Passed to every initializeDevice call; InitializationView calls it with the bound device,
     * which starts the veto chain.
     */
    private IDeviceBindListener deviceBindListener = this::connectionComplete;

    public IInitializationListener getConfigListener() {
        return configListener;
    }

    public void setConfigListener(IInitializationListener configListener) {
        this.configListener = configListener;
    }

    public IVetoableSelectionListener getConfigVetoable() {
        return configVetoable;
    }

    public void setConfigVetoable(IVetoableSelectionListener configVetoable) {
        this.configVetoable = configVetoable;
    }

    /**
     * Creates the network checker, inflates the layout and wires the list click and both close
     * paths; nothing here touches factory, so it is safe to run before prepare().
     */
    private void draw() {
        networkService = new NetworkService();
        inflate(getContext(), R.layout.select_device_view, this);
        ListView list = findViewById(R.id.activity_devices_available_devices);
        initializationView = findViewById(R.id.initializationView);
        // Both close handlers use the same rule: embedded with errorListener delegates to it,
        // embedded without one finishes the activity, and non-embedded returns to the device list;
        // isEmmbed() reads factory, so prepare() must have run.
        initializationView.setOnCloseListener(view -> {
            ((Activity) getActivity(getContext())).runOnUiThread(() -> {
                if (isEmmbed()) {
                    if (errorListener != null) {
                        errorListener.onClick(view);
                        return;
                    }
                }
                if (isEmmbed()) {
                    ((Activity) getActivity(getContext())).finish();


                } else {
                    showMain();
                }
            });

        });
        // Each list tap asks for confirmation first, titled with the device label at that
        // position.
        list.setOnItemClickListener((adapterView, view, position, l) -> new AlertDialog.Builder(getContext())
                .setTitle(devices[position].getLabel())
                .setMessage(R.string.device_on)
                .setPositiveButton(R.string.initialize, (dialogInterface, which) -> {

                    if (initializingDevice != null) {
                        initializingDevice.cancel();
                    }
                    initializingDevice = devices[position];

                    ((Activity) getActivity(getContext())).runOnUiThread(this::showProgress);
                    initializationView.initializeDevice(initializingDevice, deviceBindListener, configListener);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .setCancelable(true)
                .show());
        findViewById(R.id.close).setOnClickListener((view) -> {
            ((Activity) getActivity(getContext())).runOnUiThread(() -> {
                if (isEmmbed()) {
                    if (errorListener != null) {
                        errorListener.onClick(view);
                        return;
                    }
                }
                if (isEmmbed()) {
                    ((Activity) getActivity(getContext())).finish();


                } else {
                    showMain();
                }
            });
        });
        // The logo always starts as the no-connection image.
        forceImage(R.id.mpos_logo, R.drawable.noconnect);

    }

    private void forceImage(int id, int drawable) {
        ImageView viewById = findViewById(id);
        viewById.setImageResource(drawable);

    }

    public void prepare(DeviceFactory factory, Device seletedDevice, IVetoableSelectionListener vetoable) {

        // The configured hook runs before any state is stored, so it can customize the view, for
        // example the close button text.
        ScreenService.ISelectDeviceConfig selectDeviceConfig = ScreenService.getInstance().getSelectDeviceConfig();
        if (selectDeviceConfig != null) {
            selectDeviceConfig.onBuild(this);
        }
        SelectDeviceView.this.factory = factory;
        SelectDeviceView.this.seletedDevice = seletedDevice;
        SelectDeviceView.this.vetoable = vetoable;
        // Network is checked on every prepare(), not only at construction.
        sendInitailization();

    }

    /**
     * With no network, error code 3 is shown with shwoClose true, which shows the retry button and
     * hides close.
     */
    private void sendInitailization() {
        if (networkService.isNetworkAvailable(getContext()) == NetworkService.Connection.DISCONECTED) {
            error(3, true, new UnableToConnect(null));
        } else {
            initialize();
        }
    }

    private boolean isEmmbed() {
        return factory.hasEmbeddedDevice();
    }

    /**
     * Without an Activity up the context chain nothing happens; in embedded mode the first device
     * from availabes() is initialized with no list shown, so that array must not be empty.
     */
    private void initialize() {
        Activity act = (Activity) getActivity(getContext());
        if (act == null) {
            return;
        }
        if (isEmmbed()) {
            act.runOnUiThread(this::showProgress);
            initializationView.initializeDevice(factory.availabes()[0], deviceBindListener, configListener);
        } else {
            updateDeviceList();
        }
    }


    public void updateDeviceList() {
        ListView list = findViewById(R.id.activity_devices_available_devices);
        updateDeviceList(list);

    }

    /**
     * When the factory is enabled, labels are built in device order so list position i maps to
     * devices[i]; when disabled, a dialog offers cancel (finishes the activity) or retry (runs
     * this check again).
     */
    private void updateDeviceList(ListView list) {
        if (factory.isEnabled()) {
            devices = factory.availabes();
            String[] labels = new String[devices.length];
            for (int idevice = 0; idevice < devices.length; idevice++) {
                labels[idevice] = devices[idevice].getLabel();
            }
            ArrayAdapter arrayAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, labels);

            list.setAdapter(arrayAdapter);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.factory_disabled)
                    .setCancelable(true)
                    .setNegativeButton(R.string.cancel, (dialog, which) -> {
                        dialog.dismiss();
                        ((Activity) getActivity(getContext())).finish();
                    })
                    .setPositiveButton(R.string.retry, (dialog, which) -> {
                        dialog.dismiss();
                        updateDeviceList(list);
                    });
            int resource = factory.disabledInfoCode();
            // A code of 0 means no message resource, so the dialog then has only a title.
            if (resource != 0) {
                builder = builder.setMessage(resource);
            }
            builder
                    .show();
        }

    }


    /**
     * Walks the ContextWrapper chain to the Activity, for example a theme wrapper around an
     * Activity yields that Activity; returns null when the chain ends on a context that is
     * neither.
     */
    private Activity getActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * Fills the progress label with the step text formatted by the start or end template; an
     * unknown step leaves the label as it is.
     */
    private void updateProgress(int step, boolean start) {
        Context context = getContext();
        String stepDetail = DeviceInfo.getStepDetail(context, step);
        if (stepDetail != null) {
            TextView error = findViewById(R.id.progress_label);
            error.setText(context.getString(start ? R.string.start_step : R.string.end_step, stepDetail));
        }
    }

    /**
     * A timeout overrides the exception's own code, so a timeout carrying code 5 is reported as
     * 64; here the close button is shown and retry hidden.
     */
    private void connectionFail(UnableToConnect connectionFail) {
        int errorCode = connectionFail.getErrorCode();
        if (connectionFail.isForTimeout()) {
            errorCode = 64;
        }
        error(errorCode, false, connectionFail);

    }

    /**
     * The detail text is resolved on the calling thread, the views change on the UI thread, and
     * configListener hears of the error only after the screen is updated; without an Activity
     * nothing is shown or reported.
     */
    private void error(int code, boolean shwoClose, UnableToConnect e) {

        Activity activity = (Activity) getActivity(getContext());
        if (activity == null) {
            return;
        }
        String errorDetail = DeviceInfo.getErrorDetail(getContext(), code);
        activity.runOnUiThread(() -> {
            TextView error = findViewById(R.id.report);
            // Fallback text when the code has no detail entry.
            error.setText(errorDetail == null ? "Error de incio" : errorDetail);
            showResult();
            findViewById(R.id.close).setVisibility(shwoClose ? GONE : VISIBLE);
            findViewById(R.id.reintentar).setVisibility(shwoClose ? VISIBLE : GONE);
            if (configListener != null) {
                configListener.error(e);
            }
        });
    }

    /**
     * Only stores the device and notifies configListener; the visible panels are left as they are.
     */
    private void acceptConnection(Device device) {
        this.seletedDevice = device;
        if (configListener != null) {
            configListener.initializedReady();
        }
    }

    /**
     * Shows the veto title and message in the initialization panel's result area and hides its
     * progress.
     */
    private void rejectConnection(VetoException reason) {
        View result = initializationView.findViewById(R.id.result);
        View progress = initializationView.findViewById(R.id.progress);
        TextView title = initializationView.findViewById(R.id.textView11);
        TextView report = initializationView.findViewById(R.id.report);
        result.setVisibility(VISIBLE);
        progress.setVisibility(GONE);
        title.setText(reason.getTitle());
        report.setText(reason.getMessage());
    }


    /**
     * Runs on the UI thread and chains the vetoes: configVetoable first, and only its ok() goes on
     * to vetoable, or accepts directly when vetoable is null; any ko() rejects. With neither
     * listener set, the device is neither stored nor announced.
     */
    private void connectionComplete(Device device) {
        Activity activity = (Activity) getActivity(getContext());
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {


            if (configVetoable != null) {
                configVetoable.select(device, new IVetoableSelectionAction() {
                    @Override
                    public void ok() {
                        if (vetoable != null) {
                            vetoable.select(device, new IVetoableSelectionAction() {
                                @Override
                                public void ok() {
                                    acceptConnection(device);
                                }

                                @Override
                                public void ko(VetoException reason) {
                                    rejectConnection(reason);
                                }
                            });
                        } else {
                            acceptConnection(device);
                        }
                    }

                    @Override
                    public void ko(VetoException reason) {
                        rejectConnection(reason);
                    }
                });
            } else if (vetoable != null) {
                vetoable.select(device, new IVetoableSelectionAction() {
                    @Override
                    public void ok() {
                        acceptConnection(device);
                    }

                    @Override
                    public void ko(VetoException reason) {
                        rejectConnection(reason);
                    }
                });
            }


        });
    }


    private void showMain() {
        findViewById(R.id.initializationView).setVisibility(View.GONE);
        findViewById(R.id.main).setVisibility(View.VISIBLE);
    }

    private void showProgress() {
        findViewById(R.id.initializationView).setVisibility(View.VISIBLE);
        findViewById(R.id.main).setVisibility(View.GONE);
    }

    /**
     * Hides both panels, leaving only the rest of the layout, such as the error report and its
     * buttons.
     */
    private void showResult() {
        findViewById(R.id.initializationView).setVisibility(View.GONE);
        findViewById(R.id.main).setVisibility(View.GONE);
    }

    public Device getSeletedDevice() {
        return seletedDevice;
    }

    public void setSeletedDevice(Device seletedDevice) {
        this.seletedDevice = seletedDevice;
    }

    /**
     * Answer from a veto listener: ok() accepts the device, ko() rejects it with a reason shown on
     * screen.
     */
    public interface IVetoableSelectionAction {

        void ok();

        void ko(VetoException reason);
    }

    /**
     * Veto reason shown by rejectConnection: the title goes in the heading and the exception
     * message in the report.
     */
    public static class VetoException extends Exception {

        private String title;


        public VetoException(String message, String title) {
            super(message);
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Receives the bound device and answers through the action, which it may call later rather
     * than before returning.
     */
    public interface IVetoableSelectionListener {
        void select(Device device, IVetoableSelectionAction action);
    }
}
