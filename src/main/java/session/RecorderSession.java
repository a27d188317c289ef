package session;

import android.os.Handler;
import android.os.Looper;

import audio.RecordAction;
import audio.RecordConfig;
import audio.RecorderState;
import recording.StopCallback;
import stream.StreamHandler;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A recorder's recordings, one at a time: recorder is the current one's thread. State changes go out
 * on stateHandler; a stop's callback hears the output path on the main thread once the thread ends.
 */
public final class RecorderSession {
    public final StreamHandler stateHandler;
    public final StreamHandler recordHandler;
    public RecorderState recorder;
    /** Every stop waiting for the path: a later stop (or dispose's null) must not drop an earlier one's reply. */
    private final ConcurrentLinkedQueue<StopCallback> stopCallbacks = new ConcurrentLinkedQueue<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RecorderSession(StreamHandler stateHandler, StreamHandler recordHandler) {
        this.stateHandler = stateHandler;
        this.recordHandler = recordHandler;
    }

    /** Starts a recording; one still running is stopped and waited for first. */
    public void start(RecordConfig config) throws Exception {
        final RecorderState previous = recorder;
        if (previous != null && previous.isRecording()) {
            previous.recorder.stop();
            previous.join();
        }
        recorder = new RecorderState(config, this);
        recorder.start();
    }

    /**
     * Stops the recording; callback (may be null) hears the path once it has stopped, or at once
     * when nothing is recording.
     */
    public void stop(StopCallback callback) {
        if (callback != null) {
            stopCallbacks.add(callback);
        }
        final RecorderState state = recorder;
        if (state != null && state.isRecording()) {
            state.recorder.stop();
        } else {
            // The thread may have ended meanwhile: whichever side takes a callback answers it.
            answer(state != null ? state.config.path : null);
        }
    }

    /** Called by the recording thread: sends the state (its ordinal) and, on STOP, answers a pending stop. */
    public void onStateChanged(RecordAction state, String path) {
        if (state == RecordAction.STOP) {
            answer(path);
        }
        stateHandler.send(state.ordinal());
    }

    private void answer(String path) {
        for (StopCallback callback; (callback = stopCallbacks.poll()) != null; ) {
            final StopCallback taken = callback;
            mainHandler.post(() -> taken.onStop(path));
        }
    }
}
