// Stand-in for the Sunmi built-in printer (woyou.aidlservice.jiuiv5): prints nothing; records each call
// as one text line in `lines` and reports success to the callback. Nothing external.
package woyou.aidlservice.jiuiv5;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PrinterRecorder extends IWoyouService.Stub {

    /** One line per call, e.g. {@code printTextWithFont(店取订单, , 45.0)}. */
    public final List<String> lines = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Every call succeeds at once through onRunResult(true). The real printer service can also
     * answer through onRaiseException, for example when it cannot print, and that never happens
     * here.
     */
    private void record(ICallback callback, String call) throws RemoteException {
        lines.add(call);
        if (callback != null) {
            callback.onRunResult(true);
        }
    }

    @Override
    public void printTextWithFont(String text, String typeface, float fontsize, ICallback callback)
            throws RemoteException {
        record(callback, "printTextWithFont(" + text + ", " + typeface + ", " + fontsize + ")");
    }

    @Override
    public void lineWrap(int n, ICallback callback) throws RemoteException {
        record(callback, "lineWrap(" + n + ")");
    }

    @Override
    public void sendRAWData(byte[] data, ICallback callback) throws RemoteException {
        record(callback, "sendRAWData(" + data.length + " bytes)");
    }

    @Override
    public void printBarCode(String data, int symbology, int height, int width, int textposition, ICallback callback)
            throws RemoteException {
        record(callback, "printBarCode(" + data + ", " + symbology + ", " + height + ", " + width + ", "
                + textposition + ")");
    }

    @Override
    public void printColumnsText(String[] colsTextArr, int[] colsWidthArr, int[] colsAlign, ICallback callback)
            throws RemoteException {
        record(callback, "printColumnsText(" + Arrays.toString(colsTextArr) + ", " + Arrays.toString(colsWidthArr)
                + ", " + Arrays.toString(colsAlign) + ")");
    }

    @Override
    public void setFontSize(float fontsize, ICallback callback) throws RemoteException {
        record(callback, "setFontSize(" + fontsize + ")");
    }

    @Override
    public void setAlignment(int alignment, ICallback callback) throws RemoteException {
        record(callback, "setAlignment(" + alignment + ")");
    }
}
