// Stand-in for AppCompat's AlertController: its buttons post messages to mHandler, and message 1 dismisses mDialog.
package androidx.appcompat.app;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public final class AlertController {
    public final DialogInterface mDialog;
    public final Handler mHandler;

    public AlertController(DialogInterface dialog) {
        this.mDialog = dialog;
        this.mHandler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == 1) {
                ((DialogInterface) msg.obj).dismiss();
            }
            return true;
        });
    }
}
