package com.ixtelin.yunkaobian;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import channel.BinaryMessenger;
import channel.MethodResult;

import events.EventEmitter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app and plays the Dart side: calls each channel method once and prints each reply and event. */
@RunWith(RobolectricTestRunner.class)
public class PlayDartSide {
    static MethodResult printer(String call) {
        return new MethodResult() {
            @Override
            public void success(Object result) {
                System.out.println(call + " -> " + result);
            }

            @Override
            public void error(String code, String message, Object details) {
                System.out.println(call + " -> error " + code + ": " + message);
            }

            @Override
            public void notImplemented() {
                System.out.println(call + " -> not implemented");
            }
        };
    }

    static EventEmitter listener(String channel) {
        return new EventEmitter() {
            @Override
            public void success(Object event) {
                System.out.println(channel + " event: " + event);
            }

            @Override
            public void send(String name, Object arguments, Object callback) {
                System.out.println(channel + " event: " + name);
            }
        };
    }

    @Test
    public void play() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger messenger = activity.getMessenger();
        for (String channel : new String[] {"com.ixtelin.yunkaobian/verify_events", "com.ixtelin.yunkaobian/push_events"}) {
            messenger.listen(channel, listener(channel));
        }
        for (String method : new String[] {"getDebugInfo", "isVerifyEnabled", "preLogin", "loginAuth"}) {
            messenger.invokeMethod("com.ixtelin.yunkaobian/verify", method, null, printer("verify." + method));
        }
        cn.jiguang.verifysdk.api.JVerificationInterface.dismissLoginAuthActivity(false, (code, message) -> { });
        activity.onNewIntent(new Intent().putExtra("articleId", 42));
        for (String method : new String[] {"initialize", "getRegistrationId", "stopPush", "resumePush", "clearBadge",
                "requestNotificationPermission", "consumePendingNotificationOpened"}) {
            messenger.invokeMethod("com.ixtelin.yunkaobian/push", method, null, printer("push." + method));
        }
    }
}
