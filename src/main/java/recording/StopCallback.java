package recording;

import channel.MethodResult;

/** Hears the output path once a recording has stopped and answers it to result. */
public final class StopCallback {
    public final MethodResult result;

    /** kind is 0, the only kind. */
    public StopCallback(MethodResult result, int kind) {
        this.result = result;
    }

    public void onStop(String path) {
        result.success(path);
    }
}
