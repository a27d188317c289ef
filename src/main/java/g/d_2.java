package g;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/** An alert dialog's controller: its buttons post messages to v, and message 1 dismisses dialog b. */
public final class d_2 {
    public final DialogInterface b;
    public final Handler v;

    public d_2(DialogInterface dialog) {
        this.b = dialog;
        this.v = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == 1) {
                ((DialogInterface) msg.obj).dismiss();
            }
            return true;
        });
    }
}
