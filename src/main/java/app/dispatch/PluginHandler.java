package app.dispatch;

import app.collections.MapUtils;

import app.core.KeyValue;

import app.login.NetworkClient;

import channel.MethodResult;

import cn.jiguang.verifysdk.api.PreLoginListener;

import com.ixtelin.yunkaobian.MainActivity;

/**
 * Kind 8 is the pre-login listener: it answers the waiting call with the SDK's code and content.
 * Kind 9 holds the SDK's NetworkClient in target for the page-option request (WorkerTask kind 3).
 */
public final class PluginHandler implements PreLoginListener {
    public final int kind;
    public final MethodResult result;
    public final Object target;

    public PluginHandler(MainActivity mainActivity, MethodResult result, int kind, boolean flag) {
        this.kind = kind;
        this.result = result;
        this.target = null;
    }

    public PluginHandler(NetworkClient client) {
        this.kind = 9;
        this.result = null;
        this.target = client;
    }

    @Override // cn.jiguang.verifysdk.api.PreLoginListener
    public final void onResult(int code, String content) {
        KeyValue[] keyValueArr = {new KeyValue("code", code), new KeyValue("content", content == null ? "" : content)};
        this.result.success(MapUtils.mapOf(keyValueArr));
    }
}
