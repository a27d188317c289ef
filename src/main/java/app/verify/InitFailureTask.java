/*
 * Runs after the verification SDK reports its init outcome. It either answers the pending call
 * with a failure map or runs the deferred task. The failure is delivered through result.success,
 * so callers must inspect the "code" entry to tell failure from a normal reply.
 */
package app.verify;

import app.collections.MapUtils;

import app.core.KeyValue;

import android.util.Log;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.ixtelin.yunkaobian.MainActivity;

import java.util.Map;

import channel.MethodResult;

import app.task.ResultTask;

public final class InitFailureTask implements Runnable {
    public final int code;
    public final ResultTask task;
    public final MainActivity activity;
    public final MethodResult result;
    public final String message;

    @Override // java.lang.Runnable
    public final void run() {
        // Both conditions must hold to fail. Code 8000, or isInitSuccess returning true, lets the
        // task run.
        if (this.code != 8000 && !JVerificationInterface.isInitSuccess()) {
            String message = this.message;
            if (message == null) {
                // A null message falls back to a fixed text.
                message = "极光 SDK 初始化失败";
            }
            // For example, message "x" with code 2001 becomes "x (code=2001) " followed by
            // describeAppInfo().
            String content = message + " (code=" + this.code + ") " + this.activity.describeAppInfo();
            Log.e("JVerificationInit", content);
            KeyValue[] keyValueArr = {new KeyValue("code", Integer.valueOf(this.code)), new KeyValue("content", content)};
            Map failure = MapUtils.mapOf(keyValueArr);
            this.result.success(failure);
            return;
        }
        this.task.invoke();
    }

    public InitFailureTask(int code, ResultTask task, MethodResult result, String message, MainActivity activity) {
        this.code = code;
        this.task = task;
        this.result = result;
        this.message = message;
        this.activity = activity;
    }
}
