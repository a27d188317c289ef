package app.login;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;

/**
 * The process's Wi-Fi-to-cellular helper: keeps the requested cellular network and its callback so
 * that a later request can reuse them, and the task that releases them after a switched send.
 */
public final class RetryScheduler {
    private static RetryScheduler instance;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ConnectivityManager connectivityManager;
    public final SwitchTimeoutTask task = new SwitchTimeoutTask(this);
    /** The cellular network obtained last, or null. */
    public volatile Network network;
    /** Set to request a new network even when the kept one is still available. */
    public volatile boolean forceNew;
    /** The callback registered last, or null. */
    public volatile NetworkRequestCallback networkCallback;

    private RetryScheduler(Context context) {
        connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static synchronized RetryScheduler obtain(Context context) {
        if (instance == null) {
            instance = new RetryScheduler(context);
        }
        return instance;
    }
}
