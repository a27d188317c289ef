package codec;

/**
 * Turns a message into the plain values (lists, maps, strings, numbers) a channel carries.
 */
public interface MessageEncoder {
    Object encodeMessage(Object message);
}
