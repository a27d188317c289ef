package auth;

/** Holds the callback of one operator request and sends it the request's result once. */
public interface AuthCallback {
    void sendJsonResult(int requestType, int resultCode, String message, String payload, String seq);
}
