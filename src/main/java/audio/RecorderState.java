package audio;

import media.AudioRecorder;
import session.RecorderSession;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The thread of one recording: it reads the microphone through amplitudeSource and hands the audio
 * to recorder, the encoder, until the encoder is stopped; then it finishes and releases both, deletes
 * the output when cancelled, and reports STOP. The constructor opens both, so a format that cannot be
 * recorded fails before the thread starts.
 */
public final class RecorderState extends Thread {
    public final RecordConfig config;
    public final RecorderSession session;
    public final AtomicBoolean paused = new AtomicBoolean();
    public final AtomicBoolean recording = new AtomicBoolean();
    /** Set before the encoder is stopped to delete the output once the thread ends. */
    public volatile boolean cancelled;
    public AmplitudeSource amplitudeSource;
    public AudioRecorder recorder;

    public RecorderState(RecordConfig config, RecorderSession session) throws IOException {
        this.config = config;
        this.session = session;
        amplitudeSource = new AmplitudeSource(config);
        try {
            recorder = new AudioRecorder(config, amplitudeSource, session.recordHandler);
        } catch (IOException | RuntimeException e) {
            amplitudeSource.release();
            throw e;
        }
    }

    /** True from start until the thread ends, paused included. */
    public boolean isRecording() {
        return recording.get();
    }

    /** Sets the flags for state and reports it to the session. */
    public void updateState(RecordAction state) {
        paused.set(state == RecordAction.PAUSE);
        recording.set(state != RecordAction.STOP);
        session.onStateChanged(state, config.path);
    }

    /** Starts the microphone and the thread, reporting RECORD first. */
    @Override
    public synchronized void start() {
        amplitudeSource.audioRecord.startRecording();
        updateState(RecordAction.RECORD);
        super.start();
    }

    @Override
    public void run() {
        final byte[] buffer = new byte[amplitudeSource.bufferSize];
        try {
            while (!recorder.stopped) {
                if (paused.get()) {
                    Thread.sleep(10);
                    continue;
                }
                final int length = amplitudeSource.read(buffer);
                if (length > 0) {
                    recorder.write(buffer, length);
                }
            }
            recorder.finish();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            recorder.release();
            amplitudeSource.release();
            if (cancelled && config.path != null) {
                new File(config.path).delete();
            }
            updateState(RecordAction.STOP);
        }
    }
}
