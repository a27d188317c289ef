package com.ixtelin.yunkaobian;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import channel.BinaryMessenger;
import channel.MethodResult;

import events.EventEmitter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

/** Starts the app and plays the Dart side: calls each channel method once and prints each reply and event. */
@RunWith(RobolectricTestRunner.class)
public class PlayDartSide {
    /**
     * A fresh result is made for each call so that the label says which call produced each printed
     * line, whichever of the three outcomes arrives.
     */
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

    /**
     * Non-byte events print in full, but audio chunks print only once: the first chunk sees
     * audioChunks++ == 0 and prints its length, leaving the count at 1, so every later chunk is
     * skipped.
     */
    static EventEmitter listener(String channel) {
        return new EventEmitter() {
            int audioChunks;

            @Override
            public void success(Object event) {
                if (!(event instanceof byte[])) {
                    System.out.println(channel + " event: " + event);
                } else if (audioChunks++ == 0) {
                    System.out.println(channel + " event: " + ((byte[]) event).length + " audio bytes (later chunks not printed)");
                }
            }

            // Named events print only their name, not their arguments or callback.
            @Override
            public void send(String name, Object arguments, Object callback) {
                System.out.println(channel + " event: " + name);
            }
        };
    }

    /** Lets the recording thread run and the main thread deliver what it posted. */
    static void settle() throws InterruptedException {
        // Thirty rounds of a 10 ms sleep plus a main-looper idle give about 300 ms, or roughly
        // fifteen 20 ms reads from the fake microphone, with posted work delivered after each
        // round.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void play() throws InterruptedException {
        // Granted up front so that calls checking these permissions take the granted path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.RECORD_AUDIO");
        // A microphone that takes 20 ms a read, as a device does.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // An interrupted read returns 0 bytes instead of throwing.
                    return 0;
                }
                // Reports the full requested size as read without writing into data.
                return size;
            }
        });
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger messenger = activity.getMessenger();
        // Listening comes before the method calls so that events those calls raise reach a
        // listener; listen quietly does nothing on a channel with no stream handler.
        for (String channel : new String[] {"com.ixtelin.yunkaobian/verify_events", "com.ixtelin.yunkaobian/push_events"}) {
            messenger.listen(channel, listener(channel));
        }
        for (String method : new String[] {"getDebugInfo", "isVerifyEnabled", "preLogin", "loginAuth"}) {
            messenger.invokeMethod("com.ixtelin.yunkaobian/verify", method, null, printer("verify." + method));
        }
        // Closes the page that loginAuth showed, so the verify listener gets the cancelled result
        // and the page-closed event; the dismiss result itself is ignored.
        cn.jiguang.verifysdk.api.JVerificationInterface.dismissLoginAuthActivity(false, (code, message) -> { });
        activity.onNewIntent(new Intent().putExtra("articleId", 42));
        for (String method : new String[] {"initialize", "getRegistrationId", "stopPush", "resumePush", "clearBadge",
                "requestNotificationPermission", "consumePendingNotificationOpened"}) {
            messenger.invokeMethod("com.ixtelin.yunkaobian/push", method, null, printer("push." + method));
        }
        // The same map serves every recorder call; recorderId r1 also names the two per-recorder
        // event channels.
        Map<String, Object> args = new HashMap<>();
        args.put("recorderId", "r1");
        args.put("encoder", "wav");
        args.put("path", new File(activity.getCacheDir(), "play.wav").getPath());
        String recorder = "com.ixtelin.yunkaobian/recorder";
        messenger.invokeMethod(recorder, "create", args, printer("recorder.create"));
        // listen attaches only to handlers already registered, so these calls follow create.
        messenger.listen(recorder + "/events/r1", listener(recorder + "/events/r1"));
        messenger.listen(recorder + "/eventsRecord/r1", listener(recorder + "/eventsRecord/r1"));
        // The order matters: start comes before the recording and pause queries, and stop comes
        // before startStream.
        for (String method : new String[] {"hasPermission", "isEncoderSupported", "listInputDevices", "start", "isRecording",
                "pause", "isPaused", "resume", "getAmplitude", "stop", "startStream", "cancel", "dispose"}) {
            if (method.equals("startStream")) {
                // With no path left, startStream and the calls after it run without a file.
                args.remove("path");
            }
            // The result of each recorder call is printed before its events settle.
            messenger.invokeMethod(recorder, method, args, printer("recorder." + method));
            settle();
        }
    }
}
