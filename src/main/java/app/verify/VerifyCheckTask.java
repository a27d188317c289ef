/*
 * Deferred verification work, run once the SDK is ready. Group 0 replies with whether verification
 * is available. Group 1 calls preLogin with 10000 and leaves the reply to PluginHandler. Any other
 * group starts login, first requesting READ_PHONE_STATE if it is not granted. Unavailable
 * verification is answered through result.success with a code 2016 map. Every branch returns
 * UnitValue.INSTANCE.
 */
package app.verify;

import app.core.KeyValue;
import app.core.UnitValue;

import app.collections.MapUtils;

import app.permission.PermissionUtils;

import app.task.ResultTask;

import app.dispatch.PluginHandler;

import android.Manifest;
import android.content.pm.PackageManager;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.ixtelin.yunkaobian.MainActivity;

import java.util.Map;

import channel.MethodResult;

public final class VerifyCheckTask implements ResultTask {
    public final int group;
    public final MainActivity activity;
    public final MethodResult result;

    @Override // app.task.ResultTask
    public final Object invoke() {
        switch (this.group) {
            case 0:
                result.success(JVerificationInterface.checkVerifyEnable(activity));
                return UnitValue.INSTANCE;
            case 1:
                if (JVerificationInterface.checkVerifyEnable(activity)) {
                    JVerificationInterface.preLogin(activity, 10000, new PluginHandler(activity, result, 8, false));
                } else {
                    KeyValue[] keyValueArr = {new KeyValue("code", 2016), new KeyValue("content", "当前网络环境不支持认证")};
                    Map failure = MapUtils.mapOf(keyValueArr);
                    result.success(failure);
                }
                return UnitValue.INSTANCE;
            default:
                if (JVerificationInterface.checkVerifyEnable(activity)) {
                    // Login needs READ_PHONE_STATE.
                    if (PermissionUtils.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        // The result is kept on the activity before the request with code 1101,
                        // because this branch sends no reply itself.
                        activity.pendingResult = result;
                        PermissionUtils.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 1101);
                    } else {
                        // With the permission already granted, login starts right away and
                        // startLoginAuth owns the reply.
                        activity.startLoginAuth(result);
                    }
                } else {
                    KeyValue[] keyValueArr = {new KeyValue("code", 2016), new KeyValue("content", "当前网络环境不支持认证")};
                    Map failure = MapUtils.mapOf(keyValueArr);
                    result.success(failure);
                }
                return UnitValue.INSTANCE;
        }
    }

    public VerifyCheckTask(MainActivity mainActivity, MethodResult methodResult, int group) {
        this.group = group;
        this.activity = mainActivity;
        this.result = methodResult;
    }

    /**
     * Used for isVerifyEnabled; it always sets group 0.
     */
    public VerifyCheckTask(MethodResult methodResult, MainActivity mainActivity) {
        this.group = 0;
        this.result = methodResult;
        this.activity = mainActivity;
    }
}
