package app.login;

import app.task.ResultTask;

import app.verify.InitFailureTask;

import channel.MethodResult;

import cn.jiguang.verifysdk.api.RequestCallback;

import com.ixtelin.yunkaobian.MainActivity;

/**
 * Kind 26 is the verification SDK's init callback: it moves to the UI thread and runs InitFailureTask
 * with the SDK's code and message, which runs the queued task or answers the failure.
 */
public final class LoginCore implements RequestCallback<String> {
    public final int kind;
    public final MainActivity activity;
    public final ResultTask task;
    public final MethodResult result;

    public LoginCore(MainActivity mainActivity, ResultTask resultTask, MethodResult methodResult, int i) {
        this.kind = i;
        this.activity = mainActivity;
        this.task = resultTask;
        this.result = methodResult;
    }

    @Override // cn.jiguang.verifysdk.api.RequestCallback
    public final void onResult(int code, String message) {
        this.activity.runOnUiThread(new InitFailureTask(code, this.task, this.result, message, this.activity));
    }
}
