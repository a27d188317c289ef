package recording;

import channel.MethodResult;

/** Hears the output path once a recording has stopped; kind 0, the only kind, answers it to result. */
public final class StopCallback {
    public final MethodResult result;
    public final int kind;

    public StopCallback(MethodResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    public void onStop(String path) {
        if (kind == 0) {
            result.success(path);
        }
    }
}
