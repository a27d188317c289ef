// Stand-in for the JiGuang verification SDK's login settings.
package cn.jiguang.verifysdk.api;

public class LoginSettings {
    AuthPageEventListener authPageEventListener;

    public void setAutoFinish(boolean autoFinish) {}

    public void setTimeout(int timeout) {}

    public void setAuthPageEventListener(AuthPageEventListener listener) {
        this.authPageEventListener = listener;
    }
}
