package app.login;

/**
 * A request's callback: a failure with its code and message, or the response that arrived.
 */
public interface EventSink {
    void onFailure(RequestFailure failure);
    void onResponse(HttpResponse response);
}
