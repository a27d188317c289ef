// Stand-in for the JPush push SDK. No push server can be reached: init makes and keeps a registration id,
// stop/resume set a flag, the badge number is kept, and requestPermission asks Android for POST_NOTIFICATIONS.
package cn.jpush.android.api;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import java.util.UUID;

public final class JPushInterface {
    private static String registrationId;
    private static boolean pushStopped;
    private static int badgeNumber;

    private JPushInterface() {}

    public static void setDebugMode(boolean enable) {}

    public static void init(Context context) {
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
        }
    }

    public static String getRegistrationID(Context context) {
        return registrationId;
    }

    public static void stopPush(Context context) {
        pushStopped = true;
    }

    public static void resumePush(Context context) {
        pushStopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return pushStopped;
    }

    public static void setBadgeNumber(Context context, int number) {
        badgeNumber = number;
    }

    public static void requestPermission(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, 1002);
        }
    }
}
