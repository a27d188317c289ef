/*
 * Turns the SDK's loginAuth outcome into a reply map for the pending method call. A token is
 * extracted only for code 6000; a non-empty one is recorded on the activity so AuthEventHandler
 * stops reporting the page as closed. The reply carries code, content, optional operator, token
 * and raw operator reply. When the user chose password login or the help article and no token
 * came, the reply is marked as interrupted. A log line is written, and the map is handed to
 * ResultDispatcher on the UI thread.
 */
package app.verify;

import app.login.ResultDispatcher;

import app.collections.MapUtils;

import collect.ListUtils;

import app.text.StringUtils;

import app.core.KeyValue;

import android.util.Log;

import cn.jiguang.verifysdk.api.VerifyListener;

import com.ixtelin.yunkaobian.MainActivity;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Objects;

import org.json.JSONObject;

import channel.MethodResult;

public final class LoginResultListener implements VerifyListener {
    public final MainActivity activity;
    public final MethodResult sink;

    public LoginResultListener(MainActivity mainActivity, MethodResult resultSink) {
        this.activity = mainActivity;
        this.sink = resultSink;
    }

    @Override // cn.jiguang.verifysdk.api.VerifyListener
    public final void onResult(int code, String content, String operator, JSONObject operatorReturn) {
        // On success the token is the content, or else one of the known keys of the operator's reply
        String loginToken = null;
        if (code == 6000) {
            // Content that StringUtils.isBlank rejects falls through to the operator reply.
            if (content != null && !StringUtils.isBlank(content)) {
                loginToken = content;
            } else if (operatorReturn != null) {
                // Keys are tried in this order. optString yields empty text for a missing key, and
                // the literal text "null" is skipped as well, so the first real value wins.
                Iterator iterator = ListUtils.listOf(new String[]{"loginToken", "token", "Token"}).iterator();
                while (iterator.hasNext()) {
                    String candidate = operatorReturn.optString((String) iterator.next());
                    if (!StringUtils.isBlank(candidate) && !candidate.equals("null")) {
                        loginToken = candidate;
                        break;
                    }
                }
            }
        }
        MainActivity activity = this.activity;
        if (code == 6000 && loginToken != null && loginToken.length() != 0) {
            // This flag stays false for an empty token even on code 6000.
            activity.loginTokenReceived = true;
        }
        // LinkedHashMap keeps insertion order. Keys appear as code, content, operator, loginToken,
        // operatorReturn, flowInterrupted, nextAction, and a later put on content keeps its first
        // position.
        KeyValue[] keyValueArr = {new KeyValue("code", code), new KeyValue("content", content == null ? "" : content)};
        LinkedHashMap map = new LinkedHashMap<>(MapUtils.mapCapacity(2));
        MapUtils.putAll(map, keyValueArr);
        if (operator != null && operator.length() != 0) {
            map.put("operator", operator);
        }
        if (code == 6000 && loginToken != null && loginToken.length() != 0) {
            map.put("loginToken", loginToken);
        }
        if (operatorReturn != null) {
            // The operator reply is sent as JSON text, not as a nested map.
            map.put("operatorReturn", operatorReturn.toString());
        }
        String pendingAction;
        // passwordLoginRequested takes precedence when both flags are set.
        if (activity.passwordLoginRequested) {
            pendingAction = "openPasswordLogin";
        } else if (activity.helpArticleRequested) {
            pendingAction = "openHelpArticle";
        } else {
            pendingAction = null;
        }
        if (pendingAction != null) {
            String nextAction = null;
            // A token always wins over the user's choice. Example: passwordLoginRequested is true
            // and no token came, so nextAction is openPasswordLogin, flowInterrupted is true and
            // content is replaced. With a token present, nothing is added.
            if (loginToken == null || loginToken.length() == 0) {
                nextAction = pendingAction;
            }
            if (nextAction != null) {
                map.put("flowInterrupted", Boolean.TRUE);
                map.put("nextAction", nextAction);
                map.put("content",
                        nextAction.equals("openPasswordLogin") ? "切换到其他手机号登录"
                        : nextAction.equals("openHelpArticle") ? "打开帮助页"
                        : "认证流程已中断");
            }
        }
        String operatorText = operator == null ? "" : operator;
        String contentText = content == null ? "" : content;
        // Only the token's length is logged, never its value.
        int tokenLength = loginToken != null ? loginToken.length() : 0;
        String operatorReturnText;
        if (operatorReturn == null || (operatorReturnText = operatorReturn.toString()) == null) {
            operatorReturnText = "";
        }
        // On success both may carry the login token
        if (code == 6000) {
            contentText = "***";
            operatorReturnText = "***";
        }
        // These values are read back from the map so the log matches exactly what is dispatched.
        boolean flowInterrupted = Objects.equals(map.get("flowInterrupted"), Boolean.TRUE);
        Object nextActionValue = map.get("nextAction");
        Log.i("JVerificationInit",
                "loginAuth result code=" + code + " operator=" + operatorText + " content=" + contentText + " tokenLength=" + tokenLength
                + " operatorReturn=" + operatorReturnText + " flowInterrupted=" + flowInterrupted + " nextAction=" + (nextActionValue != null ? nextActionValue : ""));
        activity.runOnUiThread(new ResultDispatcher(this.sink, map, 16));
    }
}
