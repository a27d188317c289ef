/*
 * Receives the SDK's answer to dismissLoginAuthActivity and logs its code and message. It then
 * posts an AuthEventNotifier with the same group to the UI thread. The follow-up event is
 * therefore sent whatever code the dismissal returned: group 0 leads to openHelpArticle and any
 * other group to openPasswordLogin.
 */
package app.verify;

import android.util.Log;

import cn.jiguang.verifysdk.api.RequestCallback;

import com.ixtelin.yunkaobian.MainActivity;

public final class DismissCallback implements RequestCallback {
    public final int group;
    public final MainActivity activity;

    public DismissCallback(MainActivity mainActivity, int group) {
        this.group = group;
        this.activity = mainActivity;
    }

    @Override // cn.jiguang.verifysdk.api.RequestCallback
    public final void onResult(int code, Object content) {
        // The cast passes null through, but content of any other type throws ClassCastException.
        String message = (String) content;
        switch (this.group) {
            case 0:
                Log.i("JVerificationInit", "dismiss auth page for help article code=" + code + " message=" + (message != null ? message : ""));
                this.activity.runOnUiThread(new AuthEventNotifier(this.activity, 0));
                return;
            default:
                Log.i("JVerificationInit", "dismiss auth page for password login code=" + code + " message=" + (message != null ? message : ""));
                this.activity.runOnUiThread(new AuthEventNotifier(this.activity, 1));
                return;
        }
    }
}
