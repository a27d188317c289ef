/*
 * Holds the getSdkPageOption request fields and turns them into the JSON body that is sent.
 */
package app.login;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of getSdkPageOption: sign is Base64(SHA-256("1.0" + traceId + appId + nonce + appkey)).
 */
public final class SdkPageRequest extends Logger {
    public String appId = "", nonce = "", sign;

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // org.json's put with a null value removes the key, so an unset sign is left out of
            // the body.
            json.put("ver", "1.0").put("appId", appId).put("nonce", nonce).put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
