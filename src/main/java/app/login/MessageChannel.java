package app.login;

import channel.BinaryMessenger;
import channel.MethodResult;

import codec.MessageEncoder;

/**
 * A channel of plain messages to the Dart side: send encodes the message with codec and the Dart
 * side's reply comes back to reply. taskQueue (null: the platform thread) is where a handler of
 * incoming messages would run; this channel only sends, so it is kept as given.
 */
public final class MessageChannel {
    public final BinaryMessenger messenger;
    public final String name;
    public final MessageEncoder codec;
    public final Object taskQueue;

    public MessageChannel(BinaryMessenger messenger, String name, MessageEncoder codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
        this.taskQueue = taskQueue;
    }

    public void send(Object message, MethodResult reply) {
        messenger.send(name, codec.encodeMessage(message), reply);
    }
}
