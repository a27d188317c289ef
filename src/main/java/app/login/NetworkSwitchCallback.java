/*
 * Waits for a requested network and, on the first usable one, sends the stored headers and body
 * over it through the transmitter, then schedules the retry scheduler's timeout task one second
 * later. While transmit runs, the current thread carries a CrashHandler, so a crash there is
 * recorded in the log report. If no network arrives, the session timer is finished with a failure
 * code and message.
 */
package app.login;

import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import app.dispatch.SessionTimer;

public final class NetworkSwitchCallback extends ConnectivityManager.NetworkCallback {
    public final RequestTransmitter switcher;
    public final HashMap headers;
    public final JSONObject body;
    public final SessionTimer callback;
    public final RetryScheduler retryScheduler;
    public final AtomicBoolean switched = new AtomicBoolean(false);

    public NetworkSwitchCallback(RequestTransmitter switcher, HashMap headers, JSONObject body, SessionTimer callback, RetryScheduler delegate) {
        this.switcher = switcher;
        this.headers = headers;
        this.body = body;
        this.callback = callback;
        this.retryScheduler = delegate;
    }

    @Override
    public void onAvailable(Network network) {
        // The first call sets switched even when network is null, and every later call then does
        // nothing.
        if (!switched.getAndSet(true) && network != null) {
            Thread.currentThread().setUncaughtExceptionHandler(new CrashHandler(this));
            Logger.info("TransmitBusiness", "wifi切换onAvailable");
            JSONObject body = this.body;
            SessionTimer callback = this.callback;
            switcher.transmit(network, headers, body, callback);
            Thread.currentThread().setUncaughtExceptionHandler(null);
            RetryScheduler scheduler = this.retryScheduler;
            ((Handler) scheduler.handler).postDelayed((SwitchTimeoutTask) scheduler.task, 1000L);
        }
    }

    @Override
    public void onUnavailable() {
        Logger.info("TransmitBusiness", "wifi切换onUnavailable");
        this.callback.finish(102508, "数据网络切换失败");
    }
}
