package com.ralbevio.station.injector;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Anade ficheros dex al class loader de la app: los elementos de su pathList
 * (BaseDexClassLoader) se amplian con los de los ficheros, optimizados en la carpeta dada.
 */
public class DexInjector {

    public static void install(ClassLoader loader, List<File> files, File optimizedDirectory)
            throws IOException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        Object pathList = findField(loader, "pathList").get(loader);
        ArrayList<IOException> suppressed = new ArrayList<>();
        Method make;
        try {
            // getDeclaredMethod matches exact parameter types, so the fallback asks for
            // makeDexElements with ArrayList parameters.
            make = findMethod(pathList, "makePathElements", List.class, File.class, List.class);
        } catch (NoSuchMethodException e) {
            make = findMethod(pathList, "makeDexElements", ArrayList.class, File.class, ArrayList.class);
        }
        Object[] extra = (Object[]) make.invoke(pathList, new ArrayList<>(files), optimizedDirectory, suppressed);

        Field dexElements = findField(pathList, "dexElements");
        Object[] original = (Object[]) dexElements.get(pathList);
        // The new array keeps the runtime element type of dexElements; original elements come
        // first, so classes already on the path win over the added files.
        Object[] combined = (Object[]) Array.newInstance(original.getClass().getComponentType(), original.length + extra.length);
        System.arraycopy(original, 0, combined, 0, original.length);
        System.arraycopy(extra, 0, combined, original.length, extra.length);
        dexElements.set(pathList, combined);

        // Only the first suppressed IOException is thrown, and only after the elements are
        // installed, so the files that did load stay usable.
        if (!suppressed.isEmpty()) {
            throw suppressed.get(0);
        }
    }

    /**
     * Walks up the superclass chain because the field may be declared on a parent of the loader's
     * own class.
     */
    private static Field findField(Object instance, String name) throws NoSuchFieldException {
        for (Class<?> c = instance.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException("Field " + name + " not found in " + instance.getClass());
    }

    private static Method findMethod(Object instance, String name, Class<?>... types) throws NoSuchMethodException {
        for (Class<?> c = instance.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, types);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchMethodException("Method " + name + " not found in " + instance.getClass());
    }
}
