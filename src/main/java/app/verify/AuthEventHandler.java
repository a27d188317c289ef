package app.verify;

import android.util.Log;

import cn.jiguang.verifysdk.api.AuthPageEventListener;

import com.ixtelin.yunkaobian.MainActivity;

public final class AuthEventHandler extends AuthPageEventListener {
    public final MainActivity activity;

    public AuthEventHandler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // cn.jiguang.verifysdk.api.AuthPageEventListener
    public final void onEvent(int i, String str) {
        if (str == null) {
            str = "";
        }
        Log.i("JVerificationInit", "loginAuth event cmd=" + i + " msg=" + str);
        // Event 1 sends authPageClosed only when none of the three flags is set, because those
        // paths report their own outcome.
        if (i == 1) {
            MainActivity mainActivity = this.activity;
            if (mainActivity.passwordLoginRequested || mainActivity.helpArticleRequested || mainActivity.loginTokenReceived) {
                return;
            }
            mainActivity.runOnUiThread(new AuthEventNotifier(mainActivity, 2));
        }
    }
}
