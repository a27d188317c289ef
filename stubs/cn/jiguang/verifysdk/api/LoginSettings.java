// Stand-in for the JiGuang verification SDK's login settings.
package cn.jiguang.verifysdk.api;

public class LoginSettings {
    AuthPageEventListener authPageEventListener;
    boolean autoFinish;

    public void setAutoFinish(boolean autoFinish) {
        this.autoFinish = autoFinish;
    }

    /**
     * Ignores the timeout, unlike the SDK's settings.
     */
    public void setTimeout(int timeout) {}

    public void setAuthPageEventListener(AuthPageEventListener listener) {
        this.authPageEventListener = listener;
    }
}
