package billing;

/**
 * The outcome of a call to the Dart side, passed on to the plugin's callback. Kind 0, the only
 * kind, is a call that returns nothing.
 */
public final class ReplyWrapper {
    public final ReplyFunction callback;

    public ReplyWrapper(ReplyFunction callback, int kind) {
        this.callback = callback;
    }

    public void success() {
        callback.invoke(null);
    }

    public void error(Throwable error) {
        callback.invoke(error);
    }
}
