package app.login;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Kind 0 (getInstance()) is the SDK's request manager: sendRequest runs one HttpRequest on the
 * calling thread and answers the listener once. Kind 18 is the wall clock a transport
 * context (runtime.ContextBundle) is made with.
 */
public final class NetworkClient {
    private static final NetworkClient INSTANCE = new NetworkClient(0);
    public final int kind;

    public NetworkClient(int kind) {
        this.kind = kind;
    }

    public static NetworkClient getInstance() {
        return INSTANCE;
    }

    /**
     * The listener gets the reply's resultCode (or resultcode, top level or in "header"; else the
     * HTTP status), its desc/msg, and the reply JSON. A failure to connect or read gives "102102"
     * (the exception is kept in the call's list); so does a reply that is not JSON, unless its HTTP
     * status is not 200, which is then the code.
     */
    public static void sendRequest(HttpRequest request, ResultListener listener, Messenger messenger) {
        String body;
        try {
            body = request.execute();
        } catch (Exception e) {
            e.printStackTrace();
            messenger.getLogReport().exceptions.add(e);
            listener.onResult("102102", "网络异常", null);
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (Exception e) {
            listener.onResult(request.responseCode == HttpURLConnection.HTTP_OK ? "102102" : String.valueOf(request.responseCode), body, null);
            return;
        }
        JSONObject header = json.optJSONObject("header");
        JSONObject src = json.has("resultCode") || json.has("resultcode") || header == null ? json : header;
        String code = src.optString("resultCode", src.optString("resultcode", String.valueOf(request.responseCode)));
        String msg = src.optString("desc", src.optString("msg", ""));
        listener.onResult(code, msg, json);
    }
}
