package activity;

/**
 * Receives the result of an activity launched for a result (an ActivityResultData).
 */
public interface ResultCallback {
    void deliverActivityResult(Object result);
}
