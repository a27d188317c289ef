/*
 * Logs every event from the auth page. For cmd 1 it posts an authPageClosed notification to the UI
 * thread, unless one of three activity flags says a password login, a help article or a received
 * token already accounts for the page going away.
 */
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
    public final void onEvent(int cmd, String msg) {
        if (msg == null) {
            // A null message is logged as empty text rather than "null".
            msg = "";
        }
        Log.i("JVerificationInit", "loginAuth event cmd=" + cmd + " msg=" + msg);
        if (cmd == 1) {
            MainActivity mainActivity = this.activity;
            if (mainActivity.passwordLoginRequested || mainActivity.helpArticleRequested || mainActivity.loginTokenReceived) {
                return;
            }
            // Group 2 falls into AuthEventNotifier's default branch, which sends authPageClosed.
            mainActivity.runOnUiThread(new AuthEventNotifier(mainActivity, 2));
        }
    }
}
