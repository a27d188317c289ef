package app.login;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A log event of the sign-in SDK. toJson starts an event's JSON, which subclasses fill.
 */
public abstract class BaseEvent {
    public JSONObject toJson() {
        return new JSONObject();
    }

    public abstract void setExceptionStackTrace(JSONArray stackTrace);
}
