/*
 * Connects the app to a native library that is loaded once when the class initialises. Most
 * methods are native: the instance ones implement IAccesoDLL and return an ORespuestaPUPDLL, and
 * the static ones read or set library data and parameters. The Java helpers read, overwrite and
 * delete files under the external files directory, inside the PACKAGE_NAME_DIRECTORY folder. Every
 * helper does nothing, or returns a fallback, unless that folder exists. Memory files live in its
 * "files" subfolder and are named "Memoria<id>.tpv".
 */
package com.braroto.tpvmobile.dll;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class AccesoDLL implements IAccesoDLL {
    /**
     * Folder under the external files directory that every file helper here resolves its paths
     * against.
     */
    public final static String PACKAGE_NAME_DIRECTORY = "com.braroto.TpvMobileBraroto";
    public static final String TAG = "AccesoDLL";

    static {
        // A load failure is only logged, so the class still loads; each native method then throws
        // UnsatisfiedLinkError when it is called.
        try {
            System.loadLibrary("TpvMobileLibPUP16");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, e.getMessage());
        }
    }


    /**
     * Borra los datos de la terminal.
     *
     * @param context Contexto necesario para obtener los ficheros.
     */
    public static void borrarDatosTerminal(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, and in that case
        // nothing is deleted.
        File filesDir = context.getExternalFilesDir(null);
        if (filesDir == null) {
            return;
        }
        File pupDirectory = new File(filesDir, PACKAGE_NAME_DIRECTORY);
        if (pupDirectory.exists()) {
            deleteRecursive(pupDirectory);
        }
    }

    /**
     * Borra un directorio y todas sus derivaciones.
     *
     * @param fileOrDirectory Fichero o directorio.
     */
    private static void deleteRecursive(File fileOrDirectory) {
        // Children are deleted before their parent because File.delete removes a directory only
        // when it is empty.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }

        // The delete result is only logged, so a failure does not stop the rest of the tree from
        // being removed.
        Log.d(TAG, "Borrado -> " + fileOrDirectory.delete());
    }

    /**
     * Método encargado de obtener el contenido de la memoria.
     *
     * @param context    Contexto necesario para obtener los ficheros.
     * @param tipoMemoria Indica el tipo de memoria.
     * @return El contenido de la memoria.
     */
    public static String leerMemoria(Context context, int tipoMemoria) throws IOException {
        // Pads the number to at least two digits, using Locale.ROOT so the digits stay ASCII. For
        // example, 3 becomes "03" and the method reads Memoria03.tpv, while 123 stays "123".
        final String numFichero = String.format(Locale.ROOT, "%02d", tipoMemoria);
        return leerMemoria(context, numFichero);
    }

    /**
     * Método encargado de obtener el contenido de la memoria.
     *
     * @param context           Contexto necesario para obtener los ficheros.
     * @param identificadorUnico Indica el identificador único del fichero.
     * @return El contenido de la memoria.
     */
    public static String leerMemoria(Context context, String identificadorUnico) throws IOException {
        // If storage is missing or the folder is absent, this fixed message is returned as if it
        // were the file content. A missing file inside an existing folder throws IOException
        // instead.
        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir == null) {
            return "No hay ningún fichero con ese identificador";
        }
        File pupDirectory = new File(externalFilesDir, PACKAGE_NAME_DIRECTORY);
        if (pupDirectory.exists()) {

            File file = new File(externalFilesDir, PACKAGE_NAME_DIRECTORY + "/files/Memoria" + identificadorUnico + ".tpv");
            if (!file.exists()) {
                throw new IOException("No hay ningún fichero con ese identificador");
            }

            // The stream is opened outside the try block, but closing the reader in
            // try-with-resources also closes it. The reader decodes with the platform default
            // charset.
            InputStream inputStream = new FileInputStream(file);
            StringBuilder textoRespuesta = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Every line, including the last, gets '\n' appended, so any non-empty result
                    // ends with a newline and "\r\n" line endings become '\n'.
                    textoRespuesta.append(line).append('\n');
                }
            }
            return textoRespuesta.toString();
        }
        return "No hay ningún fichero con ese identificador";
    }

    /**
     * Método encargado de sobreescribir sobre la memoria.
     *
     * @param context            Contexto necesario para obtener los ficheros.
     * @param tipoMemoria        Indica el tipo de memoria.
     * @param textoASobreescribir Indica el texto a sobreescribir.
     */
    public static void sobreescribirMemoria(Context context, final String tipoMemoria, final String textoASobreescribir, final String identificadorArchivo) throws IOException {
        // With no storage or no folder, the method returns silently and nothing is written.
        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir == null) {
            return;
        }
        File pupDirectory = new File(externalFilesDir, PACKAGE_NAME_DIRECTORY);
        if (pupDirectory.exists()) {
            sobreescribir(externalFilesDir, tipoMemoria, textoASobreescribir);
            // TextUtils.isEmpty treats both null and "" as empty. For example, type "MP" with id
            // "7" writes MemoriaMP.tpv and then a second copy, MemoriaMP_7.tpv.
            if ("MP".equals(tipoMemoria) && !TextUtils.isEmpty(identificadorArchivo)) {
                // Si es una MP se guarda también con el identificador como sufijo del nombre
                sobreescribir(externalFilesDir, tipoMemoria + "_" + identificadorArchivo, textoASobreescribir);
            }
        }
    }

    /**
     * Sobreescribe en un fichero.
     *
     * @param tipoMemoria        Indica el tipo de memoria.
     * @param textoASobreescribir Indica el texto a sobreescribir.
     * @throws IOException De IO.
     */
    private static void sobreescribir(File externalFilesDir, final String tipoMemoria, final String textoASobreescribir) throws IOException {
        // The "files" subfolder is not created here, so if it is missing, FileOutputStream throws
        // FileNotFoundException, which is an IOException.
        File fichero = new File(externalFilesDir, PACKAGE_NAME_DIRECTORY + "/files/Memoria" + tipoMemoria + ".tpv");

        // Opening with append=false truncates any existing content, so the file holds only the new
        // text.
        try (FileOutputStream fileOutputStream = new FileOutputStream(fichero, false)) {
            // getBytes() encodes with the platform default charset.
            fileOutputStream.write(textoASobreescribir.getBytes());
        } catch (IOException excepcion) {
            Log.w(TAG, excepcion.getMessage());
            // The exception is logged and then rethrown, so the caller of sobreescribirMemoria
            // still sees the failure.
            throw excepcion;
        }
    }

    /**
     * Returns the whole DebugTrazas.log, with each line ending in '\n'. If storage or the folder
     * is missing, it returns an empty string. A read error is printed and swallowed, and the text
     * read up to that point is returned.
     */
    public static String obtenerUltimosLogsHost(Context context) {
        File externalFilesDir = context.getExternalFilesDir(null);
        StringBuilder constructor = new StringBuilder();
        if (externalFilesDir != null && new File(externalFilesDir,
                PACKAGE_NAME_DIRECTORY).exists()) {
            String nombreFichero = "DebugTrazas.log";
            File file = new File(externalFilesDir, PACKAGE_NAME_DIRECTORY + "/files/" + nombreFichero);
            try (InputStream inputStream = new FileInputStream(file);
                 BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
                String currentLine = bufferedReader.readLine();
                while (currentLine != null) {
                    constructor.append(currentLine);
                    constructor.append("\n");
                    currentLine = bufferedReader.readLine();
                }
            } catch (IOException excepcion) {
                excepcion.printStackTrace();
            }
        }
        return constructor.toString();
    }

    /**
     * The native instance methods below implement IAccesoDLL. Each one hands its arguments to the
     * loaded library and returns the library's ORespuestaPUPDLL.
     */
    public native ORespuestaPUPDLL iniciarDLLCompleta(IInitializationListener progressListener);

    public native ORespuestaPUPDLL ventaDLL(String parametros);

    public native ORespuestaPUPDLL devolucionDLLRespaldo(String parametros, String columnasTicket, String tokens);

    public native ORespuestaPUPDLL devolucionSeguraDLLRespaldo(String parametros, String columnasTicket, String tokens);

    public native ORespuestaPUPDLL disposicionEfectivo(String parametros);

    public native ORespuestaPUPDLL anulacionDLL(String parametros);

    public native ORespuestaPUPDLL anulacionDLLRespaldo(String parametros);

    public native ORespuestaPUPDLL pagoDeRecibosDLL(String parametros, String ref1, String ref2, String ref3, String ref4, String ref5, String concepto, String opciones1, String opciones2, String importe, char transaccion, char referenceType);

    public native ORespuestaPUPDLL duplicadoDLL(String parametros);

    public native ORespuestaPUPDLL duplicadoPorFechaDLL(String parametros, String parametrosSecundarios);

    public native ORespuestaPUPDLL consultaDateDLL(String parametros);

    public native ORespuestaPUPDLL cierreDeOperacionesDLL();

    public native ORespuestaPUPDLL consultaDayDLL();

    public native ORespuestaPUPDLL consultaDayDLLRespaldo();

    public native ORespuestaPUPDLL noContableDLL(String parametros);

    public native ORespuestaPUPDLL noContableConfDLL(String parametros, String parametrosSecundarios);

    public native ORespuestaPUPDLL detalleOperacionesDLL(String parametros, String parametrosSecundarios);

    public native ORespuestaPUPDLL prepagoDLL(String parametros);

    public native ORespuestaPUPDLL prepagoDLLEfectivo(String parametros);

    public native ORespuestaPUPDLL prepagoDLLAnulacion(String parametros);

    public native ORespuestaPUPDLL prepagoDLLReembolso();

    public native ORespuestaPUPDLL duplicadoDLLRespaldo(String parametros);

    public native ORespuestaPUPDLL prepagoDLLConsultaSaldo();

    public native ORespuestaPUPDLL devolucionDLL(String parametros, String columnasTicket, String tokens);

    public native ORespuestaPUPDLL ventaAPlazoDLL(String parametros, String parametrosSecundarios);

    /**
     * The static native methods from here on are not part of IAccesoDLL and are called on the
     * class, without an instance.
     */
    public native static ORespuestaPUPDLL ventaDLLDatosAdd(String parametros, String parametrosAdicionales);

    public native static DatosComercioDll obtenerDatosComercioDll();

    public native static void actualizarParametrosDLL(ParametrosPUPDll parametrosPUPDll);

    public native static void establecerVersionLog(String version);

    public native static void establecerRutaMemorias(String path);

    public native static void actualizarComercio(String num_comercio_en_TPV);

    public native static ParametrosPUPDll obtenerParametrosDLL();

    public native static int actualizarParametros();

    public native static boolean removeDll(boolean forceNotInit);

    /**
     * Takes the same listener type as iniciarDLLCompleta, whose constants name the phase codes.
     */
    public native static void actualizaSiEsNecesario(IInitializationListener progressListener);

    public native static int prepararTransaccion();

    public native static int inEstadoInicializacionTerminal();

    public native ORespuestaPUPDLL ventaDLLRespaldo(String parametros);

    public native static boolean isEnabledBluetooh(boolean opcion);

}
