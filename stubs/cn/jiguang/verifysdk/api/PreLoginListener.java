// Stand-in for the JiGuang verification SDK's pre-login listener.
package cn.jiguang.verifysdk.api;

public interface PreLoginListener {
    void onResult(int code, String content);
}
