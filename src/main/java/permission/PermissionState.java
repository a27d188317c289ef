package permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import io.flutter.embedding.android.FlutterActivity;
import recording.PermissionCallback;

/**
 * The recorder's permission requests: the activity that asks, and the callback waiting for the
 * answer to request code 1001, which the host activity forwards here.
 */
public final class PermissionState implements FlutterActivity.PermissionResultListener {
    public Activity activity;
    public PermissionCallback pendingCallback;

    public PermissionState(Activity activity) {
        this.activity = activity;
    }

    /** Answers the pending callback for code 1001 (granted when the first result is granted) and clears it. */
    @Override // io.flutter.embedding.android.FlutterActivity.PermissionResultListener
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        final PermissionCallback callback = pendingCallback;
        if (requestCode != 1001 || callback == null) {
            return false;
        }
        pendingCallback = null;
        callback.onResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        return true;
    }
}
