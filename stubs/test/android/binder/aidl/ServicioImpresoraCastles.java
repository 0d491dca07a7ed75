// Stand-in for the Castles printer service that the terminal publishes as "android.binder.printer"
// (IPrinterAPI), not available here. A run registers it with ShadowServiceManager.addBinderService.
// It keeps the printed lines, the paper, the head temperature and the heat level.
package android.binder.aidl;

import java.util.ArrayList;
import java.util.List;

public class ServicioImpresoraCastles extends IPrinterAPI.Stub {

    public static final int SIN_PAPEL = 0x3;
    public static final int NIVEL_ERRONEO = -1;

    /** Cada linea recibida por printLineEx: columnas de 8 puntos verticales, una fila de columnas tras otra. */
    public final List<byte[]> impreso = new ArrayList<>();
    public boolean papel = true;
    private int nivelCalor = 2;
    private int temperatura = 25;

    @Override
    public synchronized int printLineEx(byte[] line) {
        if (!papel) return SIN_PAPEL;
        impreso.add(line.clone());
        temperatura += Math.min(10, line.length / 4096 + 1);
        return 0;
    }

    @Override
    public synchronized int printRoll(int dots) {
        return papel ? 0 : SIN_PAPEL;
    }

    @Override
    public synchronized int printGetTemperature(int[] value) {
        value[0] = temperatura;
        return 0;
    }

    @Override
    public synchronized int printStatus() {
        return papel ? 0 : SIN_PAPEL;
    }

    @Override
    public int printSetWorkTime(int workTime, int restTime) {
        return workTime > 0 && restTime >= 0 ? 0 : NIVEL_ERRONEO;
    }

    @Override
    public synchronized int printSetHeatLevel(int level) {
        if (level < 1 || level > 5) return NIVEL_ERRONEO;
        nivelCalor = level;
        return 0;
    }

    @Override
    public synchronized int printGetHeatLevel(int[] value) {
        if (!papel) return SIN_PAPEL;
        value[0] = nivelCalor;
        return 0;
    }

    @Override
    public int printSetOverheatThreshold(int threshold) {
        return threshold > 0 ? 0 : NIVEL_ERRONEO;
    }

}
