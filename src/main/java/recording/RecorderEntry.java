package recording;

import audio.RecordConfig;
import channel.BinaryMessenger;
import channel.MethodResult;
import session.RecorderSession;
import stream.AudioSink;
import stream.StreamHandler;

/**
 * One recorder of the channel, by id: its session and its two event channels,
 * "com.ixtelin.yunkaobian/recorder/events/<id>" for the state (0 pause, 1 record, 2 stop) and
 * "com.ixtelin.yunkaobian/recorder/eventsRecord/<id>" for the audio of a stream recording.
 */
public final class RecorderEntry {
    public final StreamHandler stateHandler = new StreamHandler();
    public final StreamHandler recordHandler = new StreamHandler();
    public AudioSink stateSink;
    public AudioSink recordSink;
    public RecorderSession session;

    public RecorderEntry(String recorderId, BinaryMessenger messenger) {
        stateSink = new AudioSink(messenger, "com.ixtelin.yunkaobian/recorder/events/" + recorderId);
        stateSink.setHandler(stateHandler);
        recordSink = new AudioSink(messenger, "com.ixtelin.yunkaobian/recorder/eventsRecord/" + recorderId);
        recordSink.setHandler(recordHandler);
    }

    /** Starts recording with config (a running recording ends first) and answers null, or the error. */
    public void start(RecordConfig config, MethodResult result) {
        try {
            if (session == null) {
                session = new RecorderSession(stateHandler, recordHandler);
            }
            session.start(config);
            result.success(null);
        } catch (Exception e) {
            result.error("record", e.getMessage(), e.getCause());
        }
    }
}
