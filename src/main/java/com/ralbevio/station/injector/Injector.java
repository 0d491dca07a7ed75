package com.ralbevio.station.injector;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class Injector {
    private static final String TAG = Injector.class.getSimpleName();

    public static void inject(Object ctx, String[] paths) throws IOException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        if (ctx == null) {
            Log.d(TAG, "context from native is null");
            throw new RuntimeException("Context is null");
        }

        if (paths == null || paths.length == 0) {
            Log.w(TAG, "The List of files is empty");
            return;
        }

        ArrayList<File> files = new ArrayList<>();
        for (String path : paths) {
            files.add(new File(path));
        }

        Context context = (Context) ctx;
        File dex = context.getDir("outdex", Context.MODE_PRIVATE);
        DexInjector.install(context.getClassLoader(), files, dex);
    }
}
