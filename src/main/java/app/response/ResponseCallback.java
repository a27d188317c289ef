package app.response;

import org.json.JSONObject;

import app.login.CryptoUtils;
import app.login.Logger;
import app.login.ResultListener;

/**
 * Handles the getSdkPageOption reply: a "103000" reply's options ("data", or the reply) are
 * stored as "sdk_page_option".
 */
public final class ResponseCallback implements ResultListener {
    @Override // app.login.ResultListener
    public void onResult(String code, String msg, JSONObject data) {
        Logger.info("BaseRequest", "getSdkPageOption " + code + " " + msg);
        if ("103000".equals(code) && data != null) {
            JSONObject options = data.optJSONObject("data");
            CryptoUtils.putString("sdk_page_option", (options != null ? options : data).toString());
        }
    }
}
