// Stand-in for the JiGuang one-tap phone-number verification SDK. No operator can be reached here: init
// succeeds only with collection consent and an app key, availability is whether a cellular network is active,
// pre-login always fails, and the auth page (shown over the calling activity) never yields a token; with
// autoFinish set, the login button's result closes it.
package cn.jiguang.verifysdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.jiguang.api.utils.JCollectionAuth;

public final class JVerificationInterface {
    private static final String LOGIN_FAILED = "fetch loginToken failed: no operator reachable";
    private static boolean initSuccess;
    private static JVerifyUIConfig uiConfig;
    private static RelativeLayout authPage;
    private static VerifyListener pageListener;
    private static AuthPageEventListener pageEvents;

    private JVerificationInterface() {}

    public static void setDebugMode(boolean enable) {}

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static void init(Context context, int timeoutMs, RequestCallback<String> callback) {
        String appKey = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            appKey = info.metaData == null ? null : info.metaData.getString("JPUSH_APPKEY");
        } catch (Exception e) {
            // no app key
        }
        initSuccess = JCollectionAuth.isAuth() && appKey != null && !appKey.isEmpty();
        if (initSuccess) {
            callback.onResult(8000, "init success");
        } else {
            callback.onResult(8004, "init failed: collection consent or app key missing");
        }
    }

    public static boolean checkVerifyEnable(Context context) {
        NetworkInfo info = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static void preLogin(Context context, int timeoutMs, PreLoginListener listener) {
        listener.onResult(7001, "preLogin failed: no operator reachable");
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
        uiConfig = config;
    }

    /** Shows the auth page with the configured views; each custom view's clicks reach its callback. */
    public static void loginAuth(Context context, LoginSettings settings, VerifyListener listener) {
        Activity activity = (Activity) context;
        RelativeLayout page = new RelativeLayout(activity);
        page.setBackgroundResource(drawable(activity, uiConfig.settings.get("authBGImgPath")));
        Button loginButton = new Button(activity);
        loginButton.setText((String) uiConfig.settings.get("logBtnText"));
        loginButton.setBackgroundResource(drawable(activity, uiConfig.settings.get("logBtnImgPath")));
        loginButton.setOnClickListener(v -> {
            if (settings.autoFinish) {
                closePage(6001, LOGIN_FAILED);
            } else {
                listener.onResult(6001, LOGIN_FAILED, null, null);
            }
        });
        page.addView(loginButton);
        for (int i = 0; i < uiConfig.customViews.size(); i++) {
            View view = uiConfig.customViews.get(i);
            JVerifyUIClickCallback callback = uiConfig.clickCallbacks.get(i);
            view.setOnClickListener(v -> callback.onClicked(activity, v));
            page.addView(view);
        }
        activity.addContentView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        authPage = page;
        pageListener = listener;
        pageEvents = settings.authPageEventListener;
        if (pageEvents != null) {
            pageEvents.onEvent(2, "auth page shown");
        }
    }

    /** Closes the page: the login is reported cancelled, then the page closed, then the dismiss itself. */
    public static void dismissLoginAuthActivity(boolean needCloseAnim, RequestCallback<String> callback) {
        if (authPage == null) {
            callback.onResult(1, "no auth page shown");
            return;
        }
        closePage(6002, "login cancelled");
        callback.onResult(0, "dismiss success");
    }

    /** Removes the page, answers its listener a last time with code and drops it, then reports the page closed. */
    private static void closePage(int code, String content) {
        RelativeLayout page = authPage;
        VerifyListener listener = pageListener;
        authPage = null;
        pageListener = null;
        ((ViewGroup) page.getParent()).removeView(page);
        listener.onResult(code, content, null, null);
        if (pageEvents != null) {
            pageEvents.onEvent(1, "auth page closed");
        }
    }

    private static int drawable(Context context, Object name) {
        return context.getResources().getIdentifier((String) name, "drawable", context.getPackageName());
    }
}
