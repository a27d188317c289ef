/*
 * Event that adds its own content and a runtime exception stack trace to the JSON built by the
 * base event's toJson.
 */
package app.login;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StackTraceEvent extends BaseEvent {
    public static final ArrayList pendingEvents = new ArrayList();
    public JSONArray exceptionStackTrace; //运行时异常堆栈信息
    public JSONObject event;              //事件本身内容

    @Override
    public final JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("event", event);
            json.put("exceptionStackTrace", exceptionStackTrace);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public final void setExceptionStackTrace(final JSONArray stackTrace) {
        exceptionStackTrace = stackTrace;
    }
}
