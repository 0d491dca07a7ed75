/*
 * Base class for a payment terminal that sets up the native layer in AccesoDLL and reports
 * progress through listeners. initialize and reloadConfig start a background thread that builds an
 * endpoint Config for the current environment, pushes it to the native layer, then either accepts
 * the stored parameters or runs full initialization. Each native operation is wrapped in an
 * ICommand and passed through send, so the subclass's sendCommand decides how it runs. Only a
 * successful initialize sets the initialized flag that connect requires, and the cached
 * DeviceConfig that checkDeviceConfiguration reports.
 */
package com.braroto.tpvmobile;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.braroto.tpvmobile.config.DeviceConfig;
import com.braroto.tpvmobile.config.IConfigTransactionListener;
import com.braroto.tpvmobile.connection.CardConnection;
import com.braroto.tpvmobile.devices.DeviceInfo;
import com.braroto.tpvmobile.devices.IDeviceListener;
import com.braroto.tpvmobile.dll.AccesoDLL;
import com.braroto.tpvmobile.dll.IAccesoDLL;
import com.braroto.tpvmobile.dll.ORespuestaPUPDLL;
import com.braroto.tpvmobile.dll.ParametrosPUPDll;
import com.braroto.tpvmobile.error.ErrorConfig;
import com.braroto.tpvmobile.error.UnableToConnect;
import com.braroto.tpvmobile.models.Config;
import com.braroto.tpvmobile.models.DeviceData;
import com.braroto.tpvmobile.models.Environment;
import com.braroto.tpvmobile.print.Printer;
import com.braroto.tpvmobile.service.TpvLoaderService;

import java.io.IOException;

public abstract class Device {

    /**
     * Endpoint hosts used by getConfForEnvironment: the unsuffixed pair is applied in production,
     * the pair ending in 1 in every other environment.
     */
    public static final String IP_MAIN_AUTHORIZED_CENTER = "203.0.113.1";
    public static final String IP_MAIN_AUTHORIZED_CENTER1 = "203.0.113.2";
    public static final String IP_MAIN_PARAMETERS = "203.0.113.3";
    public static final String IP_MAIN_PARAMETERS1 = "203.0.113.4";

    /**
     * Only used for iniciarDLLCompleta; every other native call in this class goes through static
     * AccesoDLL methods.
     */
    private final IAccesoDLL accesoDLL;
    private final DeviceInfo deviceInfo;

    /**
     * Becomes true only in the complete callback of the initialize path; reloadConfig never
     * changes it, and connect throws while it is false.
     */
    private boolean initialized = false;
    /**
     * Null until the initialize path reports complete or error; on error it holds the
     * configuration carried by the ErrorConfig. reloadConfig does not update it.
     */
    private DeviceConfig deviceConfig;
    private String label;

    protected Device(final DeviceInfo deviceInfo) {
        this.accesoDLL = new AccesoDLL();
        this.deviceInfo = deviceInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return this.deviceInfo;
    }

    public abstract boolean hasScanner();

    public abstract Printer getPrinter();

    public abstract int updateParams();

    public abstract IDeviceListener getDeviceListener();

    /**
     * Every native call in this class is wrapped in a lambda and sent through here, so the
     * subclass's sendCommand controls how it is executed.
     */
    public Response send(final ICommand command) throws IOException {
        return this.sendCommand(command);
    }

    protected abstract Response sendCommand(final ICommand command) throws IOException;

    protected abstract DeviceData.Type typeDevice();

    public DeviceConfig getConfig() {
        return this.deviceConfig;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Runs on a new thread, so every listener callback arrives off the caller's thread; notify is
     * true, which sets the memory path and sends before/complete events to the device listener.
     */
    public void initialize(final IInitializationListener listener, Activity activity) {
        new Thread(() -> Device.this.initialConfig(listener, activity, true)).start();
    }

    /**
     * With notify false no device-listener start event is sent, the memory path is not set, and a
     * terminal that still needs setup yields an error instead of full initialization. The listener
     * gets results directly, so initialized and deviceConfig keep their old values.
     */
    public void reloadConfig(final IConfigTransactionListener listener, Activity activity) {
        new Thread(() -> Device.this.initialConfig(listener, activity, false)).start();
    }

    /**
     * The device listener, when present, is told about the failure before the caller's listener
     * receives the same UnableToConnect.
     */
    private void initializationError(final IInitializationListener listener, final ErrorConfig errorConfig, Activity activity) {
        IDeviceListener deviceListener = getDeviceListener();
        UnableToConnect unableToConnect = new UnableToConnect(this);
        unableToConnect.setErrorCode(errorConfig.getStatus());
        unableToConnect.setWrongConfig(errorConfig.getConf());
        if (deviceListener != null) {
            deviceListener.error(
                    new IDeviceListener.Event(IDeviceListener.EventType.INITIALIZATION, unableToConnect, activity)
            );
        }
        listener.error(unableToConnect);
    }

    /**
     * Adapts the public listener to the config-transaction listener and records the outcome in
     * this instance's fields before notifying the caller.
     */
    private void initialConfig(final IInitializationListener listener, Activity activity, boolean notify) {
        initialConfig(new IConfigTransactionListener() {
            @Override
            public void inicioDeFase(int i) {
                listener.inicioDeFase(i);
            }

            @Override
            public void finalDeFase(int i) {
                listener.finalDeFase(i);
            }

            @Override
            public void error(ErrorConfig errorConfig) {
                deviceConfig = errorConfig.getConf();
                Device.this.initializationError(listener, errorConfig, activity);
            }

            @Override
            public void complete(DeviceConfig config) {
                initialized = true;
                deviceConfig = config;
                listener.initializedReady();
            }
        }, activity, notify);
    }

    /**
     * Order matters: endpoints are written and pushed to the native layer first, and the
     * parameters read back afterwards decide which branch runs.
     */
    private void initialConfig(final IConfigTransactionListener listener, Activity activity, boolean notify) {
        IDeviceListener deviceListener = getDeviceListener();
        if (notify && deviceListener != null) {
            deviceListener.before(new IDeviceListener.Event(IDeviceListener.EventType.INITIALIZATION, "", activity));
        }

        if (notify) {
            AccesoDLL.establecerRutaMemorias(activity.getExternalFilesDir(null).getAbsolutePath());
        }

        Environment environment;
        // The build flag of the loader service selects which endpoint set getConfForEnvironment
        // writes.
        if (TpvLoaderService.getInstance().isBuildForDevelop()) {
            environment = Environment.DEVELOPMENT;
        } else {
            environment = Environment.PRODUCTION;
        }

        Config conf = getConfForEnvironment(environment);
        conf.setDevice(new DeviceData("localhost", this.typeDevice()));

        // A missing package only logs a warning; initialization continues without a version in the
        // native log.
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            AccesoDLL.establecerVersionLog(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("Device", "initialConfig: Error al intentar asignar version al log de JNI", e);
        }

        // Must happen before obtenerParametrosDLL below, which reads these parameters back.
        AccesoDLL.actualizarParametrosDLL(new ParametrosPUPDll(conf));

        // Without an embedded device, full initialization always runs, whatever the notify flag.
        if (!TpvLoaderService.getInstance().usedAndroidFactory().hasEmbeddedDevice()) {
            this.sendInitializationComplete(listener, activity);
        } else {
            ParametrosPUPDll params = AccesoDLL.obtenerParametrosDLL();
            // With the stored merchant number equal to this fixed value, the terminal counts as
            // not set up: a first run performs full initialization, a reload reports error 1001
            // with the current parameters.
            if ("888888888".equals(params.getStrNumComercio())) {
                if (notify) {
                    this.sendInitializationComplete(listener, activity);
                } else {
                    listener.error(new ErrorConfig(this, 1001, DeviceConfig.wrap(params)));
                }
            } else {
                try {
                    // Asks the native layer for its initialization state; status 0 means the
                    // stored parameters are accepted as they are, with no full initialization.
                    Response response = send(() -> {
                        int code = AccesoDLL.inEstadoInicializacionTerminal();
                        return new Response(code);
                    });

                    if (response.getStatus() == 0) {
                        DeviceConfig config = DeviceConfig.wrap(params);
                        listener.complete(config);
                        if (notify && deviceListener != null) {
                            deviceListener.complete(
                                    new IDeviceListener.Event(IDeviceListener.EventType.INITIALIZATION, config, activity)
                            );
                        }
                    } else if (notify) {
                        // A nonzero status on the first run triggers full initialization, whereas
                        // a reload passes that status on as the error code.
                        sendInitializationComplete(listener, activity);
                    } else {
                        listener.error(new ErrorConfig(this, response.getStatus()));
                    }
                } catch (IOException e) {
                    // Any IOException from send is reported as code 1002.
                    final ErrorConfig error = new ErrorConfig(this, 1002, e);
                    listener.error(error);
                    if (notify && deviceListener != null) {
                        deviceListener.error(
                                new IDeviceListener.Event(IDeviceListener.EventType.INITIALIZATION, error, activity)
                        );
                    }
                }
            }
        }
    }

    /**
     * Reports phase 0 as started and finished, then runs full native initialization while
     * forwarding its phase numbers. The outcome goes to the listener and, when present, the device
     * listener; the command's own return value is null and ignored.
     */
    private void sendInitializationComplete(IConfigTransactionListener listener, Activity activity) {
        IDeviceListener deviceListener = getDeviceListener();
        listener.inicioDeFase(0);
        listener.finalDeFase(0);

        try {
            this.send(() -> {
                ORespuestaPUPDLL result = accesoDLL.iniciarDLLCompleta(new com.braroto.tpvmobile.dll.IInitializationListener() {
                    @Override
                    public void inicioDeFase(int i) {
                        listener.inicioDeFase(i);
                    }

                    @Override
                    public void finalDeFase(int i) {
                        listener.finalDeFase(i);
                    }
                });
                ParametrosPUPDll config = AccesoDLL.obtenerParametrosDLL();

                // Failure needs both a nonzero code and a false result; a nonzero code with a true
                // result continues to the merchant-number and success checks.
                if (result.getError() != 0 && result.getResult() == false) {
                    final ErrorConfig error = new ErrorConfig(this, result.getError(), DeviceConfig.wrap(config));
                    listener.error(error);
                    if (deviceListener != null) {
                        deviceListener.error(
                                new IDeviceListener.Event(IDeviceListener.EventType.INITIALIZATION, error, activity)
                        );
                    }
                } else if ("888888888".equals(config.getStrNumComercio())) {
                    final ErrorConfig error = new ErrorConfig(this, 1001, DeviceConfig.wrap(config));
                    listener.error(error);
                    if (deviceListener != null) {
                        deviceListener.error(
                                new IDeviceListener.Event(IDeviceListener.EventType.INITIALIZATION, error, activity)
                        );
                    }
                } else {
                    DeviceConfig deviceConfig = DeviceConfig.wrap(config);
                    // For these device-id prefixes the stored memory "MP" gets its second
                    // character replaced by '0' and is written back: "A1BC" becomes "A0BC". Empty
                    // data is written back unchanged.
                    if (deviceConfig.getDeviceId().startsWith("BP50_") || deviceConfig.getDeviceId().startsWith("BP50C_")) {
                        try {
                            String data = AccesoDLL.leerMemoria(activity, "MP");
                            if (!TextUtils.isEmpty(data)) {
                                data = data.charAt(0) + "0" + data.substring(2);
                            }

                            AccesoDLL.sobreescribirMemoria(activity, "MP", data, deviceConfig.getSerialNumber());
                        } catch (IOException e) {
                            // A failure here only sends the message to the device listener;
                            // completion below still proceeds.
                            if (deviceListener != null) {
                                deviceListener.error(
                                        new IDeviceListener.Event(IDeviceListener.EventType.INITIALIZATION, e.getMessage(), activity)
                                );
                            }
                        }
                    }
                    listener.complete(deviceConfig);
                    if (deviceListener != null) {
                        deviceListener.complete(
                                new IDeviceListener.Event(IDeviceListener.EventType.INITIALIZATION, deviceConfig, activity)
                        );
                    }
                }
                return null;
            });
        } catch (IOException e) {
            // Any IOException from send maps to code 1002.
            final ErrorConfig error = new ErrorConfig(this, 1002, e);
            listener.error(error);
            if (deviceListener != null) {
                deviceListener.error(new IDeviceListener.Event(IDeviceListener.EventType.INITIALIZATION, error, activity));
            }
        }
    }

    public void deleteLocalData(Activity activity) {
        AccesoDLL.borrarDatosTerminal(activity);
    }

    /**
     * Runs on a new thread; only terminateReady is called here, after AccesoDLL.removeDll returns.
     */
    public void terminate(final boolean deleteDll, final ITerminateListener listener) {
        new Thread(() -> {
            AccesoDLL.removeDll(deleteDll);
            listener.terminateReady();
        }).start();
    }

    /**
     * Queries the native initialization state on a new thread. Status 0 reports the cached
     * deviceConfig, which stays null before any initialize callback; other statuses are passed on
     * with it, and an IOException becomes code 9999.
     */
    public void checkDeviceConfiguration(final IConfigTransactionListener listener) {
        new Thread(() -> {
            try {
                send(() -> {
                    int status = AccesoDLL.inEstadoInicializacionTerminal();
                    if (status == 0) {
                        listener.complete(deviceConfig);
                    } else {
                        listener.error(new ErrorConfig(Device.this, status, Device.this.deviceConfig));
                    }
                    return null;
                });
            } catch (IOException e) {
                listener.error(new ErrorConfig(Device.this, 9999, e));
            }
        }).start();
    }

    public void connect(IConnectionListener listener) {
        // The check runs on the caller's thread, so the exception reaches the caller directly;
        // only building the CardConnection is moved to a background thread.
        if (!this.initialized)
            throw new IllegalStateException("Device not connected");

        new Thread(() -> listener.complete(new CardConnection(this))).start();
    }

    public void prepareTransaction(final IPrepareTransactionListener listener) {
        // The code from prepararTransaccion is delivered on a new thread, unchanged.
        new Thread(() -> listener.complete(AccesoDLL.prepararTransaccion())).start();
    }

    public interface IPrepareTransactionListener {
        void complete(int code);
    }

    /**
     * Takes the Config from the parameters the native layer currently holds and overwrites its
     * endpoints in place. For each service the main and alternate entries get identical host, port
     * and, where set, number values.
     */
    private static Config getConfForEnvironment(final Environment environment) {
        ParametrosPUPDll params = AccesoDLL.obtenerParametrosDLL();
        Config config = params.getConfig();

        if (environment.equals(Environment.PRODUCTION)) {
            config.setIpMainAuthorizedCenter(IP_MAIN_AUTHORIZED_CENTER);
            config.setPortMainAuthorizedCenter("6007");
            config.setNumberMainAuthorizedCenter("217023101012080");
            config.setIpAlterAuthorizedCenter(IP_MAIN_AUTHORIZED_CENTER);
            config.setPortAlterAuthorizedCenter("6007");
            config.setNumberAlterAuthorizedCenter("217023101012080");

            config.setIpMainPinOnline(IP_MAIN_AUTHORIZED_CENTER);
            config.setPortMainPinOnline("6009");
            config.setNumberMainPinOnline("217023101032080");
            config.setIpAlterPinOnline(IP_MAIN_AUTHORIZED_CENTER);
            config.setPortAlterPinOnline("6009");
            config.setNumberAlterPinOnline("217023101032080");

            config.setIpMainParameters(IP_MAIN_PARAMETERS);
            config.setPortMainParameters("60001");
            config.setIpAlterParameters(IP_MAIN_PARAMETERS);
            config.setPortAlterParameters("60001");

            config.setIpMainSoftware(IP_MAIN_PARAMETERS);
            config.setPortMainSoftware("40000");
            config.setIpAlterSoftware(IP_MAIN_PARAMETERS);
            config.setPortAlterSoftware("40000");
        } else {
            config.setIpMainAuthorizedCenter(IP_MAIN_AUTHORIZED_CENTER1);
            config.setPortMainAuthorizedCenter("7666");
            config.setNumberMainAuthorizedCenter("317184853012080");
            config.setIpAlterAuthorizedCenter(IP_MAIN_AUTHORIZED_CENTER1);
            config.setPortAlterAuthorizedCenter("7666");
            config.setNumberAlterAuthorizedCenter("317184853012080");

            config.setIpMainPinOnline(IP_MAIN_AUTHORIZED_CENTER1);
            config.setPortMainPinOnline("7100");
            config.setNumberMainPinOnline("317184853032080");
            config.setIpAlterPinOnline(IP_MAIN_AUTHORIZED_CENTER1);
            config.setPortAlterPinOnline("7100");
            config.setNumberAlterPinOnline("317184853032080");

            config.setIpMainParameters(IP_MAIN_PARAMETERS1);
            config.setPortMainParameters("40501");
            config.setIpAlterParameters(IP_MAIN_PARAMETERS1);
            config.setPortAlterParameters("40501");

            config.setIpMainSoftware(IP_MAIN_PARAMETERS1);
            config.setPortMainSoftware("42000");
            config.setIpAlterSoftware(IP_MAIN_PARAMETERS1);
            config.setPortAlterSoftware("42000");
        }

        return config;
    }

}
