// Stand-in for the interface of the Castles printer service (android.binder.aidl.IPrinterAPI), not available here.
// Only the local form is written: asInterface gives the service object published under the binder.
package android.binder.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPrinterAPI extends IInterface {

    int printLineEx(byte[] line) throws RemoteException;

    int printRoll(int dots) throws RemoteException;

    int printGetTemperature(int[] value) throws RemoteException;

    int printStatus() throws RemoteException;

    int printSetWorkTime(int workTime, int restTime) throws RemoteException;

    int printSetHeatLevel(int level) throws RemoteException;

    int printGetHeatLevel(int[] value) throws RemoteException;

    int printSetOverheatThreshold(int threshold) throws RemoteException;

    abstract class Stub extends Binder implements IPrinterAPI {

        private static final String DESCRIPTOR = "android.binder.aidl.IPrinterAPI";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPrinterAPI asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A remote binder gives null here; AIDL-generated code would wrap it in a proxy.
            return local instanceof IPrinterAPI ? (IPrinterAPI) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
