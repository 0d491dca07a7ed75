/*
 * Runs a ConnectionOperation on a background thread and passes its outcome to the caller, then to
 * the Device's listener, and then on to a parameter update. execute wraps the caller's listener so
 * that each error or completion is followed by updateParams. The update's count comes back through
 * the wrapper's paramsUpdated, which raises an UPDATE_PARAMS event with a localized description
 * before it forwards the count. TransactionTx does the run itself, reporting before, error and
 * complete events to the device listener around op.execute.
 */
package com.braroto.tpvmobile.connection;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.braroto.TpvMobileBraroto.R;
import com.braroto.tpvmobile.CommandResponse;
import com.braroto.tpvmobile.Device;
import com.braroto.tpvmobile.ICommand;
import com.braroto.tpvmobile.connection.operation.ConnectionOperation;
import com.braroto.tpvmobile.devices.IDeviceListener;
import com.braroto.tpvmobile.error.UnableToConnect;
import com.braroto.tpvmobile.models.UpdateParamsResultEvent;
import com.braroto.tpvmobile.service.TpvLoaderService;

import java.io.IOException;

public class CardConnection {
    private final Device device;

    public CardConnection(Device device) {
        this.device = device;
    }

    /**
     * Returns as soon as the worker thread is started. Results reach the caller only through the
     * listener, and never as a return value.
     */
    public void execute(ConnectionOperation op, IConnectionTransactionListener listener) {
        new Thread(new TransactionTx(this,
                op,
                new IConnectionTransactionListener() {
                    @SuppressWarnings("CodeBlock2Expr")
                    @Override
                    public void error(UnableToConnect err) {
                        listener.error(err);
                        // Passing this, the wrapper, rather than listener routes the update count
                        // through the wrapper's paramsUpdated, so the device listener's event is
                        // raised as well.
                        updateParams(this);
                    }

                    @SuppressWarnings("CodeBlock2Expr")
                    @Override
                    public void error(TransactionResult err) {
                        listener.error(err);
                        updateParams(this);
                    }

                    @SuppressWarnings("CodeBlock2Expr")
                    @Override
                    public void complete(TransactionResult result) {
                        listener.complete(result);
                        updateParams(this);
                    }

                    @Override
                    public void paramsUpdated(final int nParams) {
                        // The device listener is optional, but the caller's listener receives the
                        // count either way.
                        if (device.getDeviceListener() != null)
                            device.getDeviceListener().paramsUpdated(new IDeviceListener.Event(
                                    IDeviceListener.EventType.UPDATE_PARAMS,
                                    new UpdateParamsResultEvent(nParams, getUpdateParamsDescription(op.getActivity(), nParams)),
                                    op.getActivity()
                            ));
                        listener.paramsUpdated(nParams);
                    }
                })
        ).start();
    }

    /**
     * CardConnection opens nothing of its own, so there is nothing to release.
     */
    public void close() {
        // do nothing
    }

    /**
     * Returns the Device's reply cast to CommandResponse. A reply of any other type throws
     * ClassCastException, and an IOException from the Device propagates.
     */
    public CommandResponse send(final ICommand command) throws IOException {
        return (CommandResponse) this.device.send(command);
    }

    /**
     * With an embedded device, the update runs on its own thread and reports the Device's count
     * from there. Otherwise 0 is reported at once, on the calling thread.
     */
    private void updateParams(IConnectionTransactionListener connectionResult) {
        if (TpvLoaderService.getInstance().usedAndroidFactory().hasEmbeddedDevice()) {
            new Thread(() -> {
                connectionResult.paramsUpdated(this.device.updateParams());
            }).start();

        } else {
            connectionResult.paramsUpdated(0);
        }
    }

    /**
     * R.array.params holds two resource ids: at index 0 an int array of counts, and at index 1 a
     * string array of descriptions in the same order. For counts {0, 4}, descriptions {d0, d4} and
     * nParams 4, the loop returns d4. A count that is not listed returns an empty string.
     */
    private String getUpdateParamsDescription(Context context, final int nParams) {
        final Resources res = context.getResources();
        final TypedArray ta = res.obtainTypedArray(R.array.params);

        final int paramsArrayId = ta.getResourceId(0, 0);
        final int paramsDescriptionArrayId = ta.getResourceId(1, 0);

        final int[] paramsArray = res.getIntArray(paramsArrayId);
        final String[] paramsDescriptionArray = res.getStringArray(paramsDescriptionArrayId);

        // Recycled once both ids are read. The two arrays are already loaded, so the TypedArray is
        // no longer needed.
        ta.recycle();
        // The description array must be at least as long as the count array, because the loop
        // indexes both with the same i.
        for(int i = 0; i < paramsArray.length; i++) {
            if(paramsArray[i] == nParams) {
                return paramsDescriptionArray[i];
            }
        }

        return "";
    }

    /**
     * Runnable body of execute. Its field named device is the CardConnection, and that object's
     * own device field gives the Device and its listener.
     */
    private static class TransactionTx implements Runnable {
        private final ConnectionOperation op;
        private final CardConnection device;
        private final IConnectionTransactionListener listener;

        public TransactionTx(
                CardConnection device,
                ConnectionOperation op,
                IConnectionTransactionListener listener
        ) {
            this.op = op;
            this.device = device;
            this.listener = listener;
        }

        @Override
        public void run() {
            // Read once, so a listener set on the Device while the operation runs is not used for
            // this run.
            IDeviceListener dl = this.device.device.getDeviceListener();
            try {
                if(null != dl) {
                    dl.before(new IDeviceListener.Event(
                            this.op.eventType(),
                            "",
                            this.op.getActivity())
                    );
                }
                // Each callback notifies the device listener first and only then the wrapped
                // listener, so device-level handlers see every result before the caller does.
                this.op.execute(this.device, new IConnectionTransactionListener() {
                    @Override
                    public void error(UnableToConnect err) {
                        if(null != dl) {
                            dl.error(new IDeviceListener.Event(
                                    op.eventType(),
                                    err,
                                    op.getActivity())
                            );
                        }
                        listener.error(err);
                    }

                    @Override
                    public void error(TransactionResult err) {
                        if(null != dl) {
                            dl.error(new IDeviceListener.Event(
                                    op.eventType(),
                                    err,
                                    op.getActivity())
                            );
                        }
                        listener.error(err);
                    }

                    @Override
                    public void complete(TransactionResult transactionResult) {
                        if(null != dl) {
                            dl.complete(new IDeviceListener.Event(
                                    op.eventType(),
                                    transactionResult,
                                    op.getActivity())
                            );
                        }
                        listener.complete(transactionResult);
                    }

                    @Override
                    public void paramsUpdated(int e) {
                        // Forwarded without a device listener event, because the outer wrapper in
                        // execute raises that event.
                        listener.paramsUpdated(e);
                    }
                });
            } catch (IOException e) {
                if(null != dl) {
                    dl.error(new IDeviceListener.Event(
                            this.op.eventType(),
                            e,
                            op.getActivity())
                    );
                }
                // The caller gets the error on the UI thread as an UnableToConnect built with null
                // and with the timeout flag set, so every IOException from op.execute is reported
                // as a timeout. Because listener is the wrapper from execute, this also starts
                // updateParams.
                this.op.getActivity().runOnUiThread(() -> {
                    UnableToConnect err = new UnableToConnect(null);
                    err.setForTimeout(true);
                    this.listener.error(err);
                });
            }
        }
    }
}
