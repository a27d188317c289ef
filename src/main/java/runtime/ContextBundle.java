package runtime;

import android.content.Context;

import app.login.NetworkClient;

import time.TimeSource;

/**
 * What the event runtime's backends are made with: the application context, the wall clock and the
 * monotonic clock.
 */
public final class ContextBundle {
    public final Context context;
    public final NetworkClient wallClock;
    public final TimeSource monotonicClock;

    public ContextBundle(Context context, NetworkClient wallClock, TimeSource monotonicClock) {
        this.context = context;
        this.wallClock = wallClock;
        this.monotonicClock = monotonicClock;
    }
}
