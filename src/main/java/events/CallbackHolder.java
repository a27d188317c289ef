package events;

/**
 * Owns an event channel's current sink: a listener sets it and a cancel clears it (see
 * WrapperHolder.setCallback and onCancel); events go to the Dart side while it is set.
 */
public class CallbackHolder {
    public EventEmitter callback;
}
