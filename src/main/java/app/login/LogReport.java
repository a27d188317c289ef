package app.login;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sign-in log of one request. exceptions collects what went wrong during it (transmit errors,
 * crashes) until the log is sent.
 */
public final class LogReport {
    public final CopyOnWriteArrayList<Throwable> exceptions = new CopyOnWriteArrayList<>();
    public String log, loginMethod, loginType, packageName, scrip, appId, brand, interfaceType, interfaceCode,
            interfaceElapsed, timeOut, traceId, simCardNum, operatorType, model, osVersion, networkType, startTime,
            endTime, costTime, imsiState, aid, simOperator, scripType, networkTypeByApi;
    public JSONArray exceptionStackTrace;

    public void putExceptions(JSONArray stackTrace) {
        exceptionStackTrace = stackTrace;
    }

    /**
     * Every field under its own name; null fields are left out. A JSONException is only printed.
     * The report lives as long as its Messenger, so the exceptions it held are dropped once written.
     */
    public JSONObject toJson() {
        Object[] pairs = {"log", log, "loginMethod", loginMethod, "loginType", loginType, "packageName", packageName,
                "scrip", scrip, "appId", appId, "brand", brand, "interfaceType", interfaceType, "interfaceCode",
                interfaceCode, "interfaceElapsed", interfaceElapsed, "timeOut", timeOut, "traceId", traceId,
                "simCardNum", simCardNum, "operatorType", operatorType, "model", model, "osVersion", osVersion,
                "networkType", networkType, "startTime", startTime, "endTime", endTime, "costTime", costTime,
                "imsiState", imsiState, "aid", aid, "simOperator", simOperator, "scripType", scripType,
                "networkTypeByApi", networkTypeByApi, "exceptionStackTrace", exceptionStackTrace};
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        exceptionStackTrace = null;
        return json;
    }
}
