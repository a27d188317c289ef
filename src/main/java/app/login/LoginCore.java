package app.login;

import android.util.Base64;

import app.task.ResultTask;

import app.verify.InitFailureTask;

import channel.MethodResult;

import cn.jiguang.verifysdk.api.RequestCallback;

import com.ixtelin.yunkaobian.MainActivity;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Kind 26 is the verification SDK's init callback: it moves to the UI thread and runs InitFailureTask
 * with the SDK's code and message, which runs the queued task or answers the failure.
 * 27 holds the gateway's RSA key in first; 28 is a gateway request (first appsign, second body,
 * third apppackage); 29 is the SDK config holder (first ConfigState, second current ServerConfig,
 * third the default); performRequest sends an HttpRequest and answers its callback.
 */
public final class LoginCore implements RequestCallback<String> {
    private static LoginCore instance;
    public final int kind;
    public final MainActivity activity;
    public final ResultTask task;
    public final MethodResult result;
    public Object first;
    public Object second;
    public Object third;

    public LoginCore(MainActivity mainActivity, ResultTask resultTask, MethodResult methodResult, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.task = resultTask;
        this.result = methodResult;
    }

    /** Kind 28: a gateway request; body (may be null) is what buildRequestBody sends. */
    public LoginCore(String url, String method, HashMap<String, List<String>> headers, JSONObject body) {
        this(null, body, null, 28);
    }

    private LoginCore(Object first, Object second, Object third, int kind) {
        this((MainActivity) null, null, null, kind);
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override // cn.jiguang.verifysdk.api.RequestCallback
    public final void onResult(int code, String message) {
        this.activity.runOnUiThread(new InitFailureTask(code, this.task, this.result, message, this.activity));
    }

    /**
     * Kind 27: first is the gateway's RSA public key, stored Base64 (X.509) as "gw_public_key" in the
     * SDK store; null when none is stored or it does not parse.
     */
    public static LoginCore loadPublicKeys() {
        PublicKey key = null;
        String stored = CryptoUtils.getString("gw_public_key");
        if (!stored.isEmpty()) {
            try {
                key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(stored, Base64.NO_WRAP)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new LoginCore(key, null, null, 27);
    }

    /** Kind 28: the POST body, "" without one. */
    public String buildRequestBody() {
        return second == null ? "" : second.toString();
    }

    /**
     * Kind 29, one per process: first the ConfigState, second its current ServerConfig (read again on
     * each call, so a fetched config takes over), third the default ServerConfig.
     */
    public static synchronized LoginCore getInstance() {
        if (instance == null) {
            instance = new LoginCore(new ConfigState(null), null, new ServerConfig(), 29);
        }
        instance.second = ((ConfigState) instance.first).config;
        return instance;
    }

    /**
     * Request-chain step: sends request (over request.network when set) and answers callback once: the
     * reply through onResponse, a failure as ErrorResult 102102 through onFailure (the exception
     * is kept in the call's list).
     */
    public void performRequest(HttpRequest request, WrapperHolder callback, Messenger messenger) {
        try {
            String body = request.execute();
            callback.onResponse(new HttpResponse(request.responseCode, body));
        } catch (Exception e) {
            e.printStackTrace();
            messenger.getLogReport().exceptions.add(e);
            callback.onFailure(ErrorResult.create(102102));
        }
    }
}
