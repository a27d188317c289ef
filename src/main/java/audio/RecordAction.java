package audio;

/** A recorder's state; the ordinal is the number sent on the recorder's state event channel. */
public enum RecordAction {
    PAUSE,
    RECORD,
    STOP
}
