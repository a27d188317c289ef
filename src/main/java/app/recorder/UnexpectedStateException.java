package app.recorder;

/** A state of a kind the code does not know was met. */
public class UnexpectedStateException extends RuntimeException {
    public UnexpectedStateException() {
        super("unexpected state");
    }
}
