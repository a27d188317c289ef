/*
 * Routes method-channel calls by group. Group 0 serves the phone-number verification calls and any
 * other group serves the push calls. Verification calls needing the SDK go through
 * activity.ensureJVerificationReady with a VerifyCheckTask that does the real work once the SDK is
 * ready. Push calls call JPushInterface directly and reply at once. Calls with a null or unknown
 * method name get notImplemented.
 */
package app.verify;

import app.collections.MapUtils;

import app.core.KeyValue;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.ixtelin.yunkaobian.MainActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import channel.MethodResult;

import channel.MethodCall;
import channel.MethodCallHandler;

public final class PushMethodHandler implements MethodCallHandler {
    public final int group;
    public final MainActivity activity;

    @Override // channel.MethodCallHandler
    public final void onMethodCall(final MethodCall call, final MethodResult result) {
        switch (this.group) {
            case 0:
                // Switching on a null String throws NullPointerException, so a null method is
                // routed to notImplemented below instead.
                if (call.method != null) {
                    switch (call.method) {
                        case "getDebugInfo":
                            // getSigningDigests is called twice, taking first as sha1 and second
                            // as md5.
                            KeyValue[] keyValueArr = {new KeyValue("packageName", activity.getPackageName()), new KeyValue("appKey", activity.getAppKey()), new KeyValue("sha1", activity.getSigningDigests().first), new KeyValue("md5", activity.getSigningDigests().second)};
                            Map debugInfo = MapUtils.mapOf(keyValueArr);
                            result.success(debugInfo);
                            return;
                        case "isVerifyEnabled":
                            // The two-argument constructor fixes group 0, which replies with
                            // checkVerifyEnable's boolean.
                            activity.ensureJVerificationReady(result, new VerifyCheckTask(result, activity));
                            return;
                        case "preLogin":
                            // Group 1 runs preLogin, while group 2, like any group above 1, runs
                            // the login flow.
                            activity.ensureJVerificationReady(result, new VerifyCheckTask(activity, result, 1));
                            return;
                        case "loginAuth":
                            activity.ensureJVerificationReady(result, new VerifyCheckTask(activity, result, 2));
                            return;
                        default:
                            result.notImplemented();
                            return;
                    }
                }
                result.notImplemented();
                return;
            default:
                if (call.method != null) {
                    switch (call.method) {
                        case "getRegistrationId":
                            // The registration ID is returned as JPush gives it, without checks.
                            result.success(JPushInterface.getRegistrationID(activity.getApplicationContext()));
                            return;
                        case "stopPush":
                            JPushInterface.stopPush(activity.getApplicationContext());
                            result.success(null);
                            return;
                        case "initialize":
                            // Collection auth is set and debug mode enabled before init is called.
                            // The reply is whatever getPushStatus returns after init.
                            JCollectionAuth.setAuth(activity.getApplicationContext(), true);
                            JPushInterface.setDebugMode(true);
                            JPushInterface.init(activity.getApplicationContext());
                            result.success(activity.getPushStatus());
                            return;
                        case "clearBadge":
                            // Setting the badge number to 0 clears it.
                            JPushInterface.setBadgeNumber(activity.getApplicationContext(), 0);
                            result.success(null);
                            return;
                        case "consumePendingNotificationOpened":
                            // Read-and-clear makes this a one-shot value. A second call returns
                            // null until new extras are stored.
                            LinkedHashMap extras = activity.lastIntentExtras;
                            activity.lastIntentExtras = null;
                            result.success(extras);
                            return;
                        case "resumePush":
                            JPushInterface.resumePush(activity.getApplicationContext());
                            // Like initialize, this replies with the push status read after the
                            // call.
                            result.success(activity.getPushStatus());
                            return;
                        case "requestNotificationPermission":
                            JPushInterface.requestPermission(activity);
                            // The reply is sent immediately, without waiting for the user's answer
                            // to the permission prompt.
                            result.success(null);
                            return;
                        default:
                            result.notImplemented();
                            return;
                    }
                }
                result.notImplemented();
                return;
        }
    }

    public PushMethodHandler(MainActivity mainActivity, int group) {
        this.group = group;
        this.activity = mainActivity;
    }
}
