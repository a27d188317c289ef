package app.login;

import java.util.List;
import java.util.Map;

/** A response that arrived: its HTTP status code, headers and body. */
public class ListenerRemoval {
    public final int code;
    public final Map<String, List<String>> headers;
    public final String body;

    public ListenerRemoval(int code, Map<String, List<String>> headers, String body) {
        this.code = code;
        this.headers = headers;
        this.body = body;
    }
}
