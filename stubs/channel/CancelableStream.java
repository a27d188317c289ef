// Stand-in for the Flutter engine's EventChannel.StreamHandler: a listener starts and cancels the stream.
package channel;

import events.EventEmitter;

public interface CancelableStream {
    void setCallback(EventEmitter callback);

    void onCancel();
}
