/*
 * Represents one selectable device through its display label and an abstract bind and cancel pair.
 * It also offers static lookups that turn numeric step, error and status codes into text. Each
 * lookup reads a typed array resource in which entry 0 is an integer array of codes and entry 1 is
 * a parallel string array of texts. A code is found by its position in the first array, and the
 * text at that same position in the second array is returned.
 */
package com.braroto.tpvmobile.devices;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.braroto.TpvMobileBraroto.R;
import com.braroto.tpvmobile.IInitializationListener;

public abstract class DeviceInfo {
    private String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Subclasses start the connection here. They report progress to the initialization listener
     * and hand the ready device to the bind listener.
     */
    public abstract void bind(IDeviceBindListener listener, IInitializationListener initializationListener, Activity params);

    public static String getStepDetail(Context context, int step) {
        return getDetail(context, step, R.array.steps);
    }

    public static String[] getAllSteps(Context context) {
        return getDetails(context, R.array.steps);
    }

    public static int[] getAllStepsIds(Context context) {
        return getDetailsIds(context, R.array.steps);
    }

    public static String getErrorDetail(Context context, int error) {
        return getDetail(context, error, R.array.errors_initialization);
    }

    public static String getStatusDetail(Context context, int status) {
        return getDetail(context, status, R.array.status_device);
    }

    /**
     * Resolves one code against a resource pair; the codes and the texts must be listed in the
     * same order, or the wrong text comes back.
     */
    private static String getDetail(Context context, int code, int arrayResource) {
        Resources resources = context.getResources();
        TypedArray arrays = resources.obtainTypedArray(arrayResource);
        // Index 0 holds the id of the code array and index 1 the id of the text array; a missing
        // entry yields 0.
        int keys = arrays.getResourceId(0, 0);
        int values = arrays.getResourceId(1, 0);
        int[] keySet = resources.getIntArray(keys);
        String[] valueSet = resources.getStringArray(values);
        // The typed array is recycled once both ids are read, because the resolved arrays no
        // longer depend on it.
        arrays.recycle();

        // A linear search returns the text for the first matching code. For example, if code 3
        // sits at position 2, the third text is returned.
        for (int i = 0; i < keySet.length; i++) {
            if (keySet[i] == code) {
                return valueSet[i];
            }
        }
        // An unknown code gives null, so callers must handle a missing text.
        return null;
    }

    /**
     * Returns only the text array at entry 1; its order matches the codes from getDetailsIds, so
     * the two can be paired by index.
     */
    private static String[] getDetails(Context context, int arrayResource) {
        Resources resources = context.getResources();
        TypedArray arrays = resources.obtainTypedArray(arrayResource);
        int values = arrays.getResourceId(1, 0);
        String[] valueSet = resources.getStringArray(values);
        arrays.recycle();
        return valueSet;
    }

    private static int[] getDetailsIds(Context context, int arrayResource) {
        Resources resources = context.getResources();
        TypedArray arrays = resources.obtainTypedArray(arrayResource);
        int keysIds = arrays.getResourceId(0, 0);
        int[] keys = resources.getIntArray(keysIds);
        arrays.recycle();
        return keys;
    }

    public abstract void cancel();

}
