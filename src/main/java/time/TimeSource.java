package time;

/**
 * A clock of the event runtime; kind 17 is the monotonic (uptime) clock.
 */
public final class TimeSource {
    public final int kind;

    public TimeSource(int kind) {
        this.kind = kind;
    }
}
