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

/**
 * One class serves two channels: group 0 handles verification calls and any other value handles
 * push calls. Each branch hands result to exactly one call and then returns.
 */
public final class PushMethodHandler implements MethodCallHandler {
    public final int group;
    public final MainActivity activity;

    @Override // channel.MethodCallHandler
    public final void onMethodCall(final MethodCall call, final MethodResult result) {
        switch (this.group) {
            case 0:
                final MainActivity mainActivity = this.activity;
                final String str = call.method;
                if (str != null) {
                    switch (str) {
                        case "getDebugInfo":
                            // getSigningDigests is called twice; its first value is reported as
                            // sha1 and its second as md5.
                            KeyValue[] keyValueArr = {new KeyValue("packageName", mainActivity.getPackageName()), new KeyValue("appKey", mainActivity.getAppKey()), new KeyValue("sha1", mainActivity.getSigningDigests().first), new KeyValue("md5", mainActivity.getSigningDigests().second)};
                            Map debugInfo = MapUtils.mapOf(keyValueArr);
                            result.success(debugInfo);
                            return;
                        case "isVerifyEnabled":
                            // The two-argument constructor means group 0. preLogin and loginAuth
                            // pass groups 1 and 2. Each task runs through
                            // ensureJVerificationReady, which also receives result.
                            mainActivity.ensureJVerificationReady(result, new VerifyCheckTask(result, mainActivity));
                            return;
                        case "preLogin":
                            mainActivity.ensureJVerificationReady(result, new VerifyCheckTask(mainActivity, result, 1));
                            return;
                        case "loginAuth":
                            mainActivity.ensureJVerificationReady(result, new VerifyCheckTask(mainActivity, result, 2));
                            return;
                        default:
                            result.notImplemented();
                            return;
                    }
                }
                // A null method name gets the same notImplemented reply as an unknown one.
                result.notImplemented();
                return;
            default:
                MainActivity mainActivity2 = this.activity;
                final String str2 = call.method;
                if (str2 != null) {
                    switch (str2) {
                        case "getRegistrationId":
                            result.success(JPushInterface.getRegistrationID(mainActivity2.getApplicationContext()));
                            return;
                        case "stopPush":
                            JPushInterface.stopPush(mainActivity2.getApplicationContext());
                            result.success(null);
                            return;
                        case "initialize":
                            // Collection auth is set and debug mode enabled before init is called.
                            // The reply is whatever getPushStatus returns after init.
                            JCollectionAuth.setAuth(mainActivity2.getApplicationContext(), true);
                            JPushInterface.setDebugMode(true);
                            JPushInterface.init(mainActivity2.getApplicationContext());
                            result.success(mainActivity2.getPushStatus());
                            return;
                        case "clearBadge":
                            JPushInterface.setBadgeNumber(mainActivity2.getApplicationContext(), 0);
                            result.success(null);
                            return;
                        case "consumePendingNotificationOpened":
                            // The extras are read and cleared, so they are handed out once. A
                            // second call returns null unless lastIntentExtras is set again.
                            LinkedHashMap result2 = mainActivity2.lastIntentExtras;
                            mainActivity2.lastIntentExtras = null;
                            result.success(result2);
                            return;
                        case "resumePush":
                            JPushInterface.resumePush(mainActivity2.getApplicationContext());
                            // Unlike stopPush, which replies null, resumePush replies with the
                            // current push info.
                            result.success(mainActivity2.getPushStatus());
                            return;
                        case "requestNotificationPermission":
                            JPushInterface.requestPermission(mainActivity2);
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

    public PushMethodHandler(MainActivity mainActivity, int i) {
        this.group = i;
        this.activity = mainActivity;
    }
}
