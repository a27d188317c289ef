package handlers;

import android.content.Context;
import android.view.View;

import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;

/** The auth page logo's click callback: a click on the logo does nothing. */
public final class ResponseCallback implements JVerifyUIClickCallback {
    @Override // cn.jiguang.verifysdk.api.JVerifyUIClickCallback
    public final void onClicked(Context context, View view) {}
}
