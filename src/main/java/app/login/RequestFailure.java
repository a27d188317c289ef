package app.login;

/** A failed response of a request: its result code and message (see ErrorResult.create). */
public class RequestFailure {
    public final int code;
    public final String message;

    public RequestFailure(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
