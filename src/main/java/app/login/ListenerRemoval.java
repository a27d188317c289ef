package app.login;

/** A response that arrived: its HTTP status code and body. */
public class ListenerRemoval {
    public final int code;
    public final String body;

    public ListenerRemoval(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
