package app.dispatch;

import app.collections.MapUtils;

import app.core.KeyValue;

import channel.MethodResult;

import cn.jiguang.verifysdk.api.PreLoginListener;

import com.ixtelin.yunkaobian.MainActivity;

/**
 * Kind 8 is the pre-login listener: it answers the waiting call with the SDK's code and content.
 */
public final class PluginHandler implements PreLoginListener {
    public final int kind;
    public final MainActivity activity;
    public final MethodResult result;
    public final boolean flag;

    public PluginHandler(MainActivity mainActivity, MethodResult methodResult, int i, boolean z) {
        this.kind = i;
        this.activity = mainActivity;
        this.result = methodResult;
        this.flag = z;
    }

    @Override // cn.jiguang.verifysdk.api.PreLoginListener
    public final void onResult(int code, String content) {
        KeyValue[] keyValueArr = {new KeyValue("code", code), new KeyValue("content", content == null ? "" : content)};
        this.result.success(MapUtils.mapOf(keyValueArr));
    }
}
