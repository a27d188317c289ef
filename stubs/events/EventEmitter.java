// Stand-in for the Flutter engine's EventChannel.EventSink: sends events to the Dart listener.
package events;

public interface EventEmitter {
    void success(Object event);

    /** Sends a named event with its arguments; the callback, if any, hears that it was sent. */
    void send(String name, Object arguments, Object callback);
}
