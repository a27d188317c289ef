/*
 * Handles clicks on the custom controls of the one-tap auth page. A click first records the chosen
 * alternative as a flag on the shared MainActivity, then asks the SDK to dismiss the auth page. A
 * DismissCallback with the matching group sends the follow-up event. AuthEventHandler and
 * LoginResultListener read the same flags later.
 */
package app.verify;

import android.content.Context;
import android.util.Log;
import android.view.View;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;

import com.ixtelin.yunkaobian.MainActivity;

/**
 * Group 0 sets helpArticleRequested and leads to openHelpArticle. Other groups set
 * passwordLoginRequested and lead to openPasswordLogin.
 */
public final class AuthClickListener implements JVerifyUIClickCallback {
    public final int group;
    public final MainActivity activity;

    public AuthClickListener(MainActivity mainActivity, int group) {
        this.group = group;
        this.activity = mainActivity;
    }

    @Override // cn.jiguang.verifysdk.api.JVerifyUIClickCallback
    public final void onClicked(Context context, View view) {
        switch (this.group) {
            case 0:
                Log.i("JVerificationInit", "open help article from auth page");
                // The flag is set before dismissal so that AuthEventHandler, seeing cmd 1, returns
                // early and does not also send authPageClosed.
                this.activity.helpArticleRequested = true;
                // The event itself is sent only once the SDK reports the dismissal through
                // DismissCallback.
                JVerificationInterface.dismissLoginAuthActivity(false, new DismissCallback(this.activity, 0));
                return;
            default:
                Log.i("JVerificationInit", "switch to password login from auth page");
                this.activity.passwordLoginRequested = true;
                JVerificationInterface.dismissLoginAuthActivity(false, new DismissCallback(this.activity, 1));
                return;
        }
    }
}
