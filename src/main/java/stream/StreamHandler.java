package stream;

import android.app.Activity;

import channel.CancelableStream;
import events.EventEmitter;

/**
 * One event channel's handler: keeps the listener while it listens and sends events to it on the
 * activity's UI thread. Events sent with no activity or no listener are dropped.
 */
public final class StreamHandler implements CancelableStream {
    public volatile Activity activity;
    private volatile EventEmitter listener;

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
            current.runOnUiThread(() -> {
                final EventEmitter target = listener;
                if (target != null) {
                    target.success(event);
                }
            });
        }
    }
}
