package format;

/** Formats a byte as two upper-case hex digits; kinds 7 and 8 do the same job for two callers. */
public final class ByteTransform {
    public ByteTransform(int kind) {
    }

    public final CharSequence invoke(byte b) {
        return String.format("%02X", b);
    }
}
