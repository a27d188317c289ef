package callback;

/** Hears a request's result once, as a JSON string: resultCode, resultMsg, resultData and seq. */
public interface ResultCallback {
    void onResult(String json);
}
