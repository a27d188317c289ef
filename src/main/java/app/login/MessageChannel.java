package app.login;

import channel.BinaryMessenger;
import channel.MethodResult;

import codec.MessageEncoder;

/**
 * A channel of plain messages to the Dart side: send encodes the message with codec and the Dart
 * side's reply comes back to reply. This channel only sends, so taskQueue (where a handler of
 * incoming messages would run) is not used.
 */
public final class MessageChannel {
    public final BinaryMessenger messenger;
    public final String name;
    public final MessageEncoder codec;

    public MessageChannel(BinaryMessenger messenger, String name, MessageEncoder codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void send(Object message, MethodResult reply) {
        messenger.send(name, codec.encodeMessage(message), reply);
    }
}
