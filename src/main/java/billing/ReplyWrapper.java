package billing;

/**
 * The outcome of a call to the Dart side, passed on to the plugin's callback. Kind 0 is a call
 * that returns nothing.
 */
public final class ReplyWrapper {
    public final ReplyFunction callback;
    public final int kind;

    public ReplyWrapper(ReplyFunction callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    public void success() {
        callback.invoke(null);
    }

    public void error(Throwable error) {
        callback.invoke(error);
    }
}
