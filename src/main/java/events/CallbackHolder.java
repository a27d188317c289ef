package events;

/**
 * Owns an event channel's current sink: a listener sets it and a cancel clears it (see
 * WrapperHolder.setCallback and onCancel).
 */
public class CallbackHolder {
    public EventEmitter callback;
}
