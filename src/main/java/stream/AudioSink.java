package stream;

import channel.BinaryMessenger;
import channel.CancelableStream;

/** An event channel on the messenger, by name; setHandler(null) detaches it. */
public final class AudioSink {
    public final BinaryMessenger messenger;
    public final String name;

    public AudioSink(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setHandler(CancelableStream handler) {
        messenger.setStreamHandler(name, handler);
    }
}
