// Stand-in for the Flutter engine's BinaryMessenger. It carries method calls and events between the Dart
// side and the channels' handlers as plain Java values (no codec); invokeMethod and listen play the Dart
// side.
package channel;

import events.EventEmitter;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodCallHandler> methodHandlers = new HashMap<>();
    private final Map<String, CancelableStream> streamHandlers = new HashMap<>();
    private final Map<String, MethodCallHandler> dartHandlers = new HashMap<>();

    public void setMethodCallHandler(String channel, MethodCallHandler handler) {
        methodHandlers.put(channel, handler);
    }

    public void setStreamHandler(String channel, CancelableStream handler) {
        streamHandlers.put(channel, handler);
    }

    /** Calls method on channel; a channel that nothing handles answers notImplemented, as the engine does. */
    public void invokeMethod(String channel, String method, Object arguments, MethodResult result) {
        MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        handler.onMethodCall(new MethodCall(method, arguments), result);
    }

    /** Starts listening to an event channel; its events reach listener. */
    public void listen(String channel, EventEmitter listener) {
        CancelableStream handler = streamHandlers.get(channel);
        if (handler != null) {
            handler.setCallback(listener);
        }
    }

    /** Sends a message from the host to the Dart handler of channel; with none, the reply is null. */
    public void send(String channel, Object message, MethodResult reply) {
        MethodCallHandler handler = dartHandlers.get(channel);
        if (handler == null) {
            reply.success(null);
            return;
        }
        handler.onMethodCall(new MethodCall(channel, message), reply);
    }

    /** The Dart side's handler of the host's messages on channel. */
    public void setMessageHandler(String channel, MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
    }
}
