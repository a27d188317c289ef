package app.callbacks;

import com.cmic.gen.sdk.view.GenLoginAuthActivity;

import app.login.Logger;
import app.login.ResultListener;

import org.json.JSONObject;

/**
 * Kind 2 is the auth page's login-click listener (WorkerTask, page): it turns logging back on,
 * and a "103000" login closes the page on its UI thread.
 */
public final class ActivityCallback implements ResultListener {
    public final Object second;

    public ActivityCallback(Object first, Object second, int kind, boolean flag) {
        this.second = second;
    }

    @Override // app.login.ResultListener
    public void onResult(String code, String msg, JSONObject data) {
        Logger.setEnabled(true);
        Logger.info("AuthnHelper", "login result " + code + " " + msg);
        GenLoginAuthActivity page = (GenLoginAuthActivity) second;
        if ("103000".equals(code)) {
            page.runOnUiThread(page::finish);
        }
    }
}
