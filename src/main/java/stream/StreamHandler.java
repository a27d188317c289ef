package stream;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import channel.CancelableStream;
import events.EventEmitter;

/**
 * One event channel's handler: keeps the listener while it listens and sends events to it on the
 * activity's UI thread, always posted (also from that thread) so they arrive in the order sent: a
 * restart's RECORD must follow the STOP the old recording thread posted. Events sent with no activity
 * or no listener are dropped.
 */
public final class StreamHandler implements CancelableStream {
    public volatile Activity activity;
    private volatile EventEmitter listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override // channel.CancelableStream
    public void setCallback(EventEmitter callback) {
        listener = callback;
    }

    @Override // channel.CancelableStream
    public void onCancel() {
        listener = null;
    }

    public void send(Object event) {
        final Activity current = activity;
        if (current != null) {
            mainHandler.post(() -> {
                final EventEmitter target = listener;
                if (target != null) {
                    target.success(event);
                }
            });
        }
    }
}
