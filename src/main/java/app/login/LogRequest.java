/*
 * Builds the log upload message as JSON. The header holds the signature, message id, system time,
 * app id and the fixed version "2.0", and the body's "log" entry is the held JSON. Both info and
 * logData must be set before toJson or getAppId runs.
 */
package app.login;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogRequest extends Logger { // 日志上传请求
    public UniRequest info;
    public JsonHolder logData;

    @Override
    public final String getAppId() {
        return info.appId;
    }

    @Override
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        JSONObject header = new JSONObject();
        JSONObject body = new JSONObject();
        try {
            header.put("sign", info.sign);
            header.put("msgid", info.msgId);
            header.put("systemtime", info.systemTime);
            header.put("appid", info.appId);
            String version = "2.0";
            header.put("version", version);
            json.put("header", header);
            body.put("log", logData.json);
            json.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
