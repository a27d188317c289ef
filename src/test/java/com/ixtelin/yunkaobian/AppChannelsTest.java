/*
 * Drives MainActivity's verify and push method channels, its event channels and the manifest's
 * broadcast receivers under Robolectric. setUp resets static SDK state, makes the active network
 * mobile and builds the activity, whose messenger carries the calls. Helpers shape the device:
 * setMobileNetwork switches the network type, sign installs a package signature, and permission
 * grants or denials are set per test. Replies and events are collected in small recorders, and
 * login-page tests find views by their visible text to click them. The tests check answer maps,
 * requested permissions, log lines and how notification extras are normalised.
 */
package com.ixtelin.yunkaobian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.verify.LoginResultListener;

import channel.BinaryMessenger;
import channel.MethodResult;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jpush.android.api.JPushInterface;

import events.EventEmitter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppChannelsTest {
    static final String VERIFY = "com.ixtelin.yunkaobian/verify";
    static final String PUSH = "com.ixtelin.yunkaobian/push";
    static final String PHONE = "android.permission.READ_PHONE_STATE";

    /** Records the one reply a call gets. */
    static final class Reply implements MethodResult {
        /**
         * Every outcome in order, so a test can check that nothing, or exactly one null, was
         * answered.
         */
        final List<Object> replies = new ArrayList<>();
        /**
         * Last success value; it stays null while a call is pending or after an error.
         */
        Object value;
        boolean notImplemented;

        @Override
        public void success(Object result) {
            value = result;
            replies.add(result);
        }

        @Override
        public void error(String code, String message, Object details) {
            replies.add("error " + code + ": " + message);
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            replies.add("notImplemented");
        }

        /**
         * Casts the success value; callers use it when the answer is a map.
         */
        Map map() {
            return (Map) value;
        }
    }

    /** Records what the Dart side hears on an event channel. */
    static final class Events implements EventEmitter {
        final List<Object> received = new ArrayList<>();

        @Override
        public void success(Object event) {
            received.add(event);
        }

        @Override
        public void send(String name, Object arguments, Object callback) {
            // Named events are recorded by name only, in the same list as plain values from
            // success.
            received.add(name);
        }
    }

    Application app;
    MainActivity activity;
    BinaryMessenger messenger;

    @Before
    public void setUp() {
        // Both SDK interfaces keep static state, so it is reset to uninitialised verification and
        // no registration id before each test.
        ReflectionHelpers.setStaticField(JVerificationInterface.class, "initSuccess", false);
        ReflectionHelpers.setStaticField(JPushInterface.class, "registrationId", null);
        app = RuntimeEnvironment.getApplication();
        // The network is mobile before the activity exists; verification tests turn it off with
        // setMobileNetwork(false).
        setMobileNetwork(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        messenger = activity.getMessenger();
    }

    void setMobileNetwork(boolean mobile) {
        // Only the network type differs; both variants are connected.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                mobile ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    Reply call(String channel, String method) {
        Reply reply = new Reply();
        messenger.invokeMethod(channel, method, null, reply);
        return reply;
    }

    Events listen(String channel) {
        Events events = new Events();
        messenger.listen(channel, events);
        return events;
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string; returns null
     * if none matches.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    View pageView(String text) {
        // Searches the whole window, which includes the login page once it is shown.
        return findText(activity.getWindow().getDecorView(), text);
    }

    void sign() {
        // Installs a SigningInfo with one signature on the package so that digests can be
        // computed; before this they read "unknown".
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signingInfo = new SigningInfo();
        shadowOf(info.signingInfo).setSignatures(new Signature[] {new Signature(new byte[] {1, 2, 3})});
    }

    @Test
    public void applicationStartLogsKeyAndDigests() {
        sign();
        ShadowLog.clear();
        app.onCreate();
        String line = ShadowLog.getLogsForTag("JVerificationInit").get(0).msg;
        // sha1 is 20 and md5 is 16 uppercase hex bytes, colon separated.
        assertTrue(line, line.matches("application ready without jverification init packageName=com.ixtelin.yunkaobian"
                + " appKey=0123456789abcdef01234567 sha1=([0-9A-F]{2}:){19}[0-9A-F]{2} md5=([0-9A-F]{2}:){15}[0-9A-F]{2}"));
    }

    @Test
    public void debugInfoReportsPackageKeyAndDigests() {
        Map unsigned = call(VERIFY, "getDebugInfo").map();
        // Key order is fixed: packageName, appKey, sha1, md5.
        assertEquals(Arrays.asList("packageName", "appKey", "sha1", "md5"), new ArrayList<>(unsigned.keySet()));
        assertEquals("unknown", unsigned.get("sha1"));
        sign();
        Map info = call(VERIFY, "getDebugInfo").map();
        assertEquals("com.ixtelin.yunkaobian", info.get("packageName"));
        assertEquals("0123456789abcdef01234567", info.get("appKey"));
        assertEquals("70:37:80:71:98:C2:2A:7D:2B:08:07:37:1D:76:37:79:A8:4F:DF:CF", info.get("sha1"));
        assertEquals("52:89:DF:73:7D:F5:73:26:FC:DD:22:59:7A:FB:1F:AC", info.get("md5"));
    }

    @Test
    public void verifyEnabledFollowsTheMobileNetwork() {
        // Answers TRUE on a mobile network and FALSE on Wi-Fi.
        assertEquals(Boolean.TRUE, call(VERIFY, "isVerifyEnabled").value);
        setMobileNetwork(false);
        assertEquals(Boolean.FALSE, call(VERIFY, "isVerifyEnabled").value);
    }

    @Test
    public void initFailureAnswersCodeAndContent() {
        // Removing the app key from the manifest meta-data makes initialisation fail.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.remove("JPUSH_APPKEY");
        Map failure = call(VERIFY, "isVerifyEnabled").map();
        String content = (String) failure.get("content");
        // The failure content ends with the code in parentheses and the debug info, where the app
        // key is empty and the digests are unknown.
        assertTrue(content, content.endsWith(" (code=" + failure.get("code")
                + ") packageName=com.ixtelin.yunkaobian appKey= sha1=unknown md5=unknown"));
    }

    @Test
    public void preLoginAnswersTheSdkFailureOr2016() {
        // On mobile the SDK's own answer carries only code and content.
        assertEquals(Arrays.asList("code", "content"), new ArrayList<>(call(VERIFY, "preLogin").map().keySet()));
        setMobileNetwork(false);
        Map unavailable = call(VERIFY, "preLogin").map();
        // Off mobile, preLogin answers 2016 with a fixed message, and loginAuth gives the same
        // code.
        assertEquals(2016, unavailable.get("code"));
        assertEquals("当前网络环境不支持认证", unavailable.get("content"));
        assertEquals(2016, call(VERIFY, "loginAuth").map().get("code"));
    }

    @Test
    public void loginAuthPageViewsInterruptTheFlow() {
        shadowOf(app).grantPermissions(PHONE);
        Events events = listen("com.ixtelin.yunkaobian/verify_events");
        Reply help = call(VERIFY, "loginAuth");
        // loginAuth shows a page and answers only when the user acts.
        assertNull(help.value);
        pageView("帮助").performClick();
        // A click interrupts the flow: the pending reply gets flowInterrupted, nextAction and
        // content, and the page closes.
        assertEquals(Boolean.TRUE, help.map().get("flowInterrupted"));
        assertEquals("openHelpArticle", help.map().get("nextAction"));
        assertEquals("打开帮助页", help.map().get("content"));
        assertNull(pageView("帮助"));
        Reply otherNumber = call(VERIFY, "loginAuth");
        pageView("其他手机号登录").performClick();
        assertEquals("openPasswordLogin", otherNumber.map().get("nextAction"));
        assertEquals("切换到其他手机号登录", otherNumber.map().get("content"));
        // Each interruption also sends its nextAction on the verify event channel.
        assertEquals(Arrays.asList("openHelpArticle", "openPasswordLogin"), events.received);
    }

    @Test
    public void closingThePageSendsAuthPageClosed() {
        shadowOf(app).grantPermissions(PHONE);
        Events events = listen("com.ixtelin.yunkaobian/verify_events");
        Reply reply = call(VERIFY, "loginAuth");
        assertNotNull(pageView("本机号码一键登录"));
        // Closing the page from the SDK answers 6002 without flowInterrupted and sends
        // authPageClosed.
        JVerificationInterface.dismissLoginAuthActivity(false, (code, message) -> { });
        assertEquals(6002, reply.map().get("code"));
        assertFalse(reply.map().containsKey("flowInterrupted"));
        assertEquals(Collections.singletonList("authPageClosed"), events.received);
    }

    @Test
    public void loginAuthWaitsForThePhonePermission() {
        shadowOf(app).denyPermissions(PHONE);
        Reply denied = call(VERIFY, "loginAuth");
        assertNull(denied.value);
        // Without the phone permission, loginAuth asks for it under request code 1101 and waits.
        assertEquals(PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1101, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1101, new String[] {PHONE}, new int[] {-1});
        // A denied result answers 2010 with a fixed message.
        assertEquals(2010, denied.map().get("code"));
        assertEquals("未开启读取手机状态权限", denied.map().get("content"));

        // A fresh activity is needed for a second request.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        messenger = activity.getMessenger();
        Reply granted = call(VERIFY, "loginAuth");
        activity.onRequestPermissionsResult(1101, new String[] {PHONE}, new int[] {0});
        assertNull(granted.value);
        assertNotNull(pageView("帮助"));
        // Once the page is shown, a later denial result sends no reply, so replies stays empty.
        activity.onRequestPermissionsResult(1101, new String[] {PHONE}, new int[] {-1});
        assertEquals(Collections.emptyList(), granted.replies);
    }

    @Test
    public void loginTokenRules() throws Exception {
        Reply fromContent = new Reply();
        // Code 6000 with a token in content answers loginToken and operator and sets
        // loginTokenReceived.
        new LoginResultListener(activity, fromContent).onResult(6000, "tok-1", "CM", null);
        assertEquals("tok-1", fromContent.map().get("loginToken"));
        assertEquals("CM", fromContent.map().get("operator"));
        assertTrue(activity.loginTokenReceived);

        activity.passwordLoginRequested = true;
        Reply fromReturn = new Reply();
        JSONObject operatorReturn = new JSONObject().put("loginToken", " ").put("token", JSONObject.NULL).put("Token", "tok-2");
        // With blank content the token comes from operatorReturn, skipping the blank loginToken
        // and the null token to take Token; the raw JSON is passed on as a string, and the empty
        // operator is left out.
        new LoginResultListener(activity, fromReturn).onResult(6000, " ", "", operatorReturn);
        assertEquals("tok-2", fromReturn.map().get("loginToken"));
        assertEquals(operatorReturn.toString(), fromReturn.map().get("operatorReturn"));
        // A set passwordLoginRequested does not mark a successful login as interrupted.
        assertFalse(fromReturn.map().containsKey("flowInterrupted"));
        assertFalse(fromReturn.map().containsKey("operator"));

        Reply failed = new Reply();
        // Any code other than 6000 gives no token and points to password login.
        new LoginResultListener(activity, failed).onResult(6001, "tok-3", null, null);
        assertFalse(failed.map().containsKey("loginToken"));
        assertEquals("openPasswordLogin", failed.map().get("nextAction"));
    }

    @Test
    public void pushChannel() {
        Map initialized = call(PUSH, "initialize").map();
        String id = (String) initialized.get("registrationId");
        // initialize answers a non-empty registration id and a push service that is running.
        assertFalse(id.isEmpty());
        assertEquals(Boolean.FALSE, initialized.get("isPushStopped"));
        assertEquals(id, call(PUSH, "getRegistrationId").value);
        Reply stop = call(PUSH, "stopPush");
        // stopPush answers exactly one null and stops the service.
        assertEquals(Collections.singletonList(null), stop.replies);
        assertTrue(JPushInterface.isPushStopped(app));
        assertEquals(Boolean.FALSE, call(PUSH, "resumePush").map().get("isPushStopped"));
        assertEquals(Collections.singletonList(null), call(PUSH, "clearBadge").replies);
        call(PUSH, "requestNotificationPermission");
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(call(PUSH, "unknown").notImplemented);
        // A null method name is notImplemented, not an error.
        assertTrue(call(VERIFY, null).notImplemented);
    }

    @Test
    public void notificationIntentExtrasAreNormalizedAndHandedOutOnce() {
        Events events = listen("com.ixtelin.yunkaobian/push_events");
        Bundle nested = new Bundle();
        nested.putIntArray("one", new int[] {7});
        nested.putLongArray("none", new long[0]);
        nested.putString("gone", null);
        // The extras mix a nested Bundle, a list holding a null, and String and boolean arrays.
        Intent intent = new Intent().putExtra("title", "hi").putExtra("inner", nested)
                .putExtra("list", new ArrayList<>(Arrays.asList("a", null, "b")))
                .putExtra("names", new String[] {"x", "y"}).putExtra("flags", new boolean[] {true, false});
        activity.onNewIntent(intent);
        Map extras = (Map) events.received.get(0);
        // Only lengths are compared, so the check holds whatever order the map keys come in;
        // nested bundles become maps, arrays become lists, and nulls in lists and null-valued keys
        // are dropped.
        assertEquals("{title=hi, inner={one=[7], none=[]}, list=[a, b], names=[x, y], flags=[true, false]}".length(),
                extras.toString().length());
        assertEquals(Arrays.asList("a", "b"), extras.get("list"));
        assertEquals(Collections.singletonList(7), ((Map) extras.get("inner")).get("one"));
        assertFalse(((Map) extras.get("inner")).containsKey("gone"));
        assertEquals(Arrays.asList(true, false), extras.get("flags"));

        activity.onNewIntent(new Intent());
        // An intent without extras sends nothing.
        assertEquals(1, events.received.size());
        // The extras stay pending until consumed once; the next consume answers null.
        assertEquals(extras, call(PUSH, "consumePendingNotificationOpened").value);
        assertNull(call(PUSH, "consumePendingNotificationOpened").value);

        // Extras on the launching intent are pending too, read through the new activity's
        // messenger.
        MainActivity launched = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("id", 5)).setup().get();
        Reply reply = new Reply();
        launched.getMessenger().invokeMethod(PUSH, "consumePendingNotificationOpened", null, reply);
        assertEquals(Collections.singletonMap("id", 5), reply.value);
    }

    /** Delivers a broadcast as Android does: to the receiver that the manifest declares for its action. */
    void deliver(Intent intent) throws Exception {
        // setPackage limits the query to this app's receivers; the first match is built by
        // reflection and called directly.
        String name = app.getPackageManager().queryBroadcastReceivers(intent.setPackage(app.getPackageName()), 0).get(0).activityInfo.name;
        ((android.content.BroadcastReceiver) Class.forName(name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
    }

    @Test
    public void pushReceiverLogsBroadcasts() throws Exception {
        ShadowLog.clear();
        deliver(new Intent("cn.jpush.android.intent.REGISTRATION").putExtra("registrationId", "r1"));
        deliver(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").putExtra("title", "T").putExtra("extras", "{}"));
        deliver(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED"));
        // No broadcast is sent for a dismissal, so the receiver is called directly with a null
        // message.
        new JPushMessageReceiver().onNotifyMessageDismiss(app, null);
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JPushReceiver")) {
            lines.add(item.msg);
        }
        // Missing extras are logged as empty values.
        assertEquals(Arrays.asList("onRegister registrationId=r1", "onNotifyMessageOpened title=T extras={}",
                "onMessage message= extras=", "onNotifyMessageDismiss title= extras="), lines);
    }
}
