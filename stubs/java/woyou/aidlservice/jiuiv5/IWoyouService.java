// Stand-in for the Sunmi built-in printer service's AIDL interface (woyou.aidlservice.jiuiv5.IWoyouService),
// written as plain Java with only the calls the app makes. Nothing external.
package woyou.aidlservice.jiuiv5;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IWoyouService extends IInterface {

    void printTextWithFont(String text, String typeface, float fontsize, ICallback callback) throws RemoteException;

    void lineWrap(int n, ICallback callback) throws RemoteException;

    void sendRAWData(byte[] data, ICallback callback) throws RemoteException;

    void printBarCode(String data, int symbology, int height, int width, int textposition, ICallback callback)
            throws RemoteException;

    void printColumnsText(String[] colsTextArr, int[] colsWidthArr, int[] colsAlign, ICallback callback)
            throws RemoteException;

    void setFontSize(float fontsize, ICallback callback) throws RemoteException;

    void setAlignment(int alignment, ICallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IWoyouService {
        private static final String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind a bound binder (only local services exist here), or null. */
        public static IWoyouService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            if (obj instanceof IWoyouService) {
                return (IWoyouService) obj;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IWoyouService ? (IWoyouService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
