// Stand-in for the JiGuang verification SDK's auth page event listener (1: page closed, 2: page shown).
package cn.jiguang.verifysdk.api;

public abstract class AuthPageEventListener {
    public abstract void onEvent(int cmd, String msg);
}
