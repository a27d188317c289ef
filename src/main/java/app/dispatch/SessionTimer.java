package app.dispatch;

import android.content.Context;
import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import app.login.CryptoUtils;
import app.login.Dispatcher;
import app.login.Messenger;
import app.login.NetworkTask;
import app.login.ResultListener;

/**
 * Completion of one transmit session: the first finish (or the timeout, 200023) records the end
 * time in the Messenger, answers the listener with {callbackFn, resultCode, result} and, with a
 * Context, uploads the login log unless log upload is closed. Later calls do nothing.
 */
public final class SessionTimer {
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "SessionTimer");
        thread.setDaemon(true);
        return thread;
    });
    public final Messenger messenger;
    public final Context context;
    public final ResultListener listener;
    private final AtomicBoolean finished = new AtomicBoolean(false);
    private final ScheduledFuture<?> timeout;

    public SessionTimer(Messenger messenger, Context context, ResultListener listener, long timeoutMs) {
        this.messenger = messenger;
        this.context = context;
        this.listener = listener;
        this.timeout = TIMER.schedule(() -> finish(200023, "请求超时"), timeoutMs, TimeUnit.MILLISECONDS);
    }

    public void finish(int code, String msg) {
        if (finished.getAndSet(true)) {
            return;
        }
        // null only when a 0 ms timeout fired first
        if (timeout != null) {
            timeout.cancel(false);
        }
        messenger.putString("endtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date()));
        messenger.putLong("systemEndTime", SystemClock.elapsedRealtime());
        JSONObject data = new JSONObject();
        try {
            data.put("callbackFn", messenger.getString("callbackFn", "")).put("resultCode", code).put("result", msg == null ? "" : msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.onResult(String.valueOf(code), msg == null ? "" : msg, data);
        if (context == null) {
            return;
        }
        // Log upload stays closed for logCloseInterval after the failure that stamped logCloseTime.
        long closeTime = context.getSharedPreferences("ssoconfigs", Context.MODE_PRIVATE).getLong(CryptoUtils.md5("logCloseTime"), 0L);
        if (System.currentTimeMillis() - closeTime >= messenger.getServerConfig().logCloseInterval) {
            Dispatcher.post(new NetworkTask(messenger, context, String.valueOf(code)));
        }
    }
}
