package recording;

import channel.MethodResult;

/** Answers a permission question to result once it is known. */
public final class PermissionCallback {
    public final MethodResult result;

    public PermissionCallback(MethodResult result) {
        this.result = result;
    }

    public void onResult(boolean granted) {
        result.success(granted);
    }
}
