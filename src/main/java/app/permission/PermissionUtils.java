/*
 * Thin wrappers over the platform permission calls.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;

/** Runtime permission checks and requests; the answer comes back through onRequestPermissionsResult. */
public final class PermissionUtils {
    private PermissionUtils() {}

    public static int checkSelfPermission(Context context, String permission) {
        // Checks against this process's own pid and uid. It returns PERMISSION_GRANTED or
        // PERMISSION_DENIED.
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Activity.requestPermissions exists only from API 23.
        activity.requestPermissions(permissions, requestCode);
    }
}
