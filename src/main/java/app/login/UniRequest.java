package app.login;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A signed SDK request: kind 0 is the log-upload header (LogRequest.info), kind 1 the uniConfig
 * request body. sign is md5 of buildSignString(secret), lowercased.
 */
public final class UniRequest extends Logger {
    public final int kind;
    public String aid = "", type = "", appId = "", sign = "", msgId = "", systemTime = "";

    public UniRequest(int kind) {
        this.kind = kind;
    }

    /** The signed fields in the server's order, then the secret ("" when the app has none). */
    public String buildSignString(String secret) {
        return kind == 0 ? appId + msgId + systemTime + "2.0" + secret : aid + appId + type + secret;
    }

    /** The uniConfig body; a kind 0 header is posted inside LogRequest, which builds its JSON. */
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("aid", aid).put("type", type).put("appid", appId).put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
