/*
 * Flutter host activity that connects Dart code to the one-tap phone login SDK, push status,
 * launch intent extras and an audio recorder through method and event channels. startLoginAuth
 * builds the login page look with three custom views and starts the login, and
 * ensureJVerificationReady runs a given action once the SDK reports a successful init, starting
 * the init first if needed. Extras from the launch intent and from onNewIntent are flattened by
 * bundleToMap and normalizeValue into maps, lists and scalars. Those maps are stored in
 * lastIntentExtras and sent to the push event listener when one is attached. A permission answer
 * for request 1101 settles pendingResult with either an error map or a login attempt.
 */
package com.ixtelin.yunkaobian;

import app.task.ResultTask;

import io.flutter.embedding.android.FlutterActivity;

import app.login.LoginCore;
import app.login.ResultDispatcher;

import channel.BinaryMessenger;
import channel.CancelableStream;
import channel.MethodResult;

import collect.EmptyItems;
import collect.ListUtils;
import app.collections.MapUtils;

import events.EventEmitter;

import format.ByteTransform;

import handlers.ResponseCallback;

import lists.ListFactory;

import app.core.KeyValue;

import app.verify.AuthClickListener;
import app.verify.AuthEventHandler;
import app.verify.LoginResultListener;
import app.verify.PushMethodHandler;

import app.recorder.RecordMethodHandler;

import permission.PermissionState;

import routing.AudioDeviceMonitor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.LoginSettings;
import cn.jpush.android.api.JPushInterface;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class MainActivity extends FlutterActivity {
    private static final String TAG = "JVerificationInit";
    /**
     * Result held while permission request 1101 is pending; onRequestPermissionsResult takes it
     * and sets the field back to null.
     */
    public MethodResult pendingResult;
    /**
     * Set and cleared by the verify_events stream handler, so it is null whenever no Dart listener
     * is attached.
     */
    public EventEmitter eventSink;
    /**
     * Set and cleared by the push_events stream handler; handleIntentExtras sends only when it is
     * non-null.
     */
    public EventEmitter pushListener;
    /**
     * The latest non-empty flattened extras; an intent with no extras, or extras that flatten to
     * nothing, leaves the previous value in place.
     */
    public LinkedHashMap lastIntentExtras;

    /**
     * This flag and the two below are public and are reset to false at the start of every
     * startLoginAuth call.
     */
    public boolean passwordLoginRequested;

    public boolean loginTokenReceived;

    public boolean helpArticleRequested;

    /**
     * Keys keep the bundle's key-set order because the result is a LinkedHashMap. A value that
     * normalizes to null is left out, so its key is absent. Example: {a=1, b=null,
     * c=Bundle{d="x"}} gives {a=1, c={d=x}}. The bundle must not be null.
     */
    public static LinkedHashMap bundleToMap(Bundle bundle) {
        LinkedHashMap map = new LinkedHashMap();
        Set keys = bundle.keySet();
        Iterator iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            Object normalized = normalizeValue(bundle.get(key));
            if (normalized != null) {
                map.put(key, normalized);
            }
        }
        return map;
    }

    /** Converts bundle values into nested maps, lists and plain scalar values. */
    public static Object normalizeValue(Object value) {
        // Callers treat null as "drop this entry".
        if (value == null) {
            return null;
        }
        if (value instanceof Bundle) {
            return bundleToMap((Bundle) value);
        }
        // Only ArrayList is matched here; any other List type falls through to the toString branch
        // at the end. Null elements are dropped, so [1, null, 2] becomes [1, 2].
        if (value instanceof ArrayList) {
            Iterable listIterable = (Iterable) value;
            ArrayList list = new ArrayList();
            Iterator iterator = listIterable.iterator();
            while (iterator.hasNext()) {
                Object normalized = normalizeValue(iterator.next());
                if (normalized != null) {
                    list.add(normalized);
                }
            }
            return list;
        }
        // Every reference-type array, such as String[] or Parcelable[], passes this test; each
        // element is normalized recursively, so Bundle elements become maps.
        if (value instanceof Object[]) {
            Object[] array = (Object[]) value;
            ArrayList list = new ArrayList();
            for (Object element : array) {
                Object normalized = normalizeValue(element);
                if (normalized != null) {
                    list.add(normalized);
                }
            }
            return list;
        }
        // Each primitive-array branch follows the same three cases: length 0 returns
        // EmptyItems.INSTANCE, length 1 returns ListFactory.singleton of the boxed value, and
        // anything longer returns an ArrayList of boxed values. For example, int[]{4, 5} gives [4,
        // 5].
        if (value instanceof int[]) {
            int[] array = (int[]) value;
            if (array.length == 0) {
                return EmptyItems.INSTANCE;
            }
            if (array.length == 1) {
                return ListFactory.singleton(array[0]);
            }
            ArrayList list = new ArrayList(array.length);
            for (int i : array) {
                list.add(Integer.valueOf(i));
            }
            return list;
        }
        if (value instanceof long[]) {
            long[] array = (long[]) value;
            if (array.length == 0) {
                return EmptyItems.INSTANCE;
            }
            if (array.length == 1) {
                return ListFactory.singleton(array[0]);
            }
            ArrayList list = new ArrayList(array.length);
            for (long l : array) {
                list.add(Long.valueOf(l));
            }
            return list;
        }
        if (value instanceof float[]) {
            float[] array = (float[]) value;
            if (array.length == 0) {
                return EmptyItems.INSTANCE;
            }
            if (array.length == 1) {
                return ListFactory.singleton(array[0]);
            }
            ArrayList list = new ArrayList(array.length);
            for (float f : array) {
                list.add(Float.valueOf(f));
            }
            return list;
        }
        if (value instanceof double[]) {
            double[] array = (double[]) value;
            if (array.length == 0) {
                return EmptyItems.INSTANCE;
            }
            if (array.length == 1) {
                return ListFactory.singleton(array[0]);
            }
            ArrayList list = new ArrayList(array.length);
            for (double d : array) {
                list.add(Double.valueOf(d));
            }
            return list;
        }
        if (value instanceof boolean[]) {
            boolean[] array = (boolean[]) value;
            if (array.length == 0) {
                return EmptyItems.INSTANCE;
            }
            if (array.length == 1) {
                return ListFactory.singleton(array[0]);
            }
            ArrayList list = new ArrayList(array.length);
            for (boolean b : array) {
                list.add(Boolean.valueOf(b));
            }
            return list;
        }
        if (value instanceof char[]) {
            char[] array = (char[]) value;
            if (array.length == 0) {
                return EmptyItems.INSTANCE;
            }
            if (array.length == 1) {
                return ListFactory.singleton(array[0]);
            }
            ArrayList list = new ArrayList(array.length);
            for (char c : array) {
                list.add(Character.valueOf(c));
            }
            return list;
        }
        if (value instanceof byte[]) {
            byte[] array = (byte[]) value;
            if (array.length == 0) {
                return EmptyItems.INSTANCE;
            }
            if (array.length == 1) {
                return ListFactory.singleton(array[0]);
            }
            ArrayList list = new ArrayList(array.length);
            for (byte b : array) {
                list.add(Byte.valueOf(b));
            }
            return list;
        }
        if (value instanceof short[]) {
            short[] array = (short[]) value;
            if (array.length == 0) {
                return EmptyItems.INSTANCE;
            }
            if (array.length == 1) {
                return ListFactory.singleton(array[0]);
            }
            ArrayList list = new ArrayList(array.length);
            for (short s : array) {
                list.add(Short.valueOf(s));
            }
            return list;
        }
        // These scalar kinds are returned as they are; a CharSequence is not turned into a String
        // here.
        if (value instanceof String || value instanceof CharSequence || value instanceof Boolean || value instanceof Number) {
            return value;
        }
        // Any other type, for example a Parcelable, is replaced by its toString text.
        return value.toString();
    }

    public final void startLoginAuth(final MethodResult result) {
        // Resetting the flags here keeps the state of an earlier login attempt out of this one.
        passwordLoginRequested = false;
        helpArticleRequested = false;
        loginTokenReceived = false;
        String appInfo = describeAppInfo();
        Log.i(TAG, "loginAuth start " + appInfo);
        // Vertical order of the page: logo at topMargin 142 (146 for the text fallback), number
        // field 214, slogan 246, login button 298 with height 52 so its bottom is at 350, then the
        // other-number button at 372. The help view goes into the nav bar through
        // addNavControlView, and the logo and the other-number button are custom views with their
        // own listeners.
        JVerifyUIConfig config = new JVerifyUIConfig.Builder()
                .setAuthBGImgPath("jverify_auth_page_bg")
                .setStatusBarTransparent(true)
                .setStatusBarDarkMode(true)
                .setNavTransparent(true)
                .setNavColor(0x00FFFFFF)
                .setNavText("")
                .setNavTextColor(0xFF1F2A44)
                .setNavReturnBtnHidden(false)
                .setNavReturnBtnWidth(48)
                .setNavReturnBtnHeight(48)
                .setNavReturnBtnOffsetX(4)
                .setNavHidden(false)
                .setLogoHidden(true)
                .setNumberColor(0xFF1F2A44)
                .setNumberSize(26)
                .setNumberTextBold(false)
                .setSloganTextColor(0xFFB7BAC3)
                .setSloganTextSize(13)
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnImgPath("jverify_login_button_bg")
                .setLogBtnTextSize(20)
                .setLogBtnTextBold(false)
                .setLogBtnWidth(327)
                .setLogBtnHeight(52)
                .setLogBtnOffsetY(298)
                .setNumFieldOffsetY(214)
                .setSloganOffsetY(246)
                .setPrivacyText("登录即同意", "并完成本机号码认证")
                .setAppPrivacyColor(0xFF6C7280, 0xFF1C2A44)
                .setPrivacyTextSize(12)
                .setPrivacyWithBookTitleMark(true)
                .setPrivacyTextCenterGravity(true)
                .setPrivacyCheckboxInCenter(true)
                .setPrivacyState(true)
                .setPrivacyMarginL(24)
                .setPrivacyMarginR(24)
                .setPrivacyMarginB(32)
                .setNeedStartAnim(false)
                .setNeedCloseAnim(false)
                .addCustomView(createAuthLogoView(), false, new ResponseCallback())
                .addNavControlView(createHelpButtonView(), new AuthClickListener(this, 0))
                .addCustomView(createSmsFallbackButtonView(), false, new AuthClickListener(this, 1))
                .build();
        // The UI config is set before loginAuth so that the page this call opens is drawn with it.
        JVerificationInterface.setCustomUIWithConfig(config);
        LoginSettings settings = new LoginSettings();
        settings.setAutoFinish(true);
        // 10_000 ms, that is ten seconds.
        settings.setTimeout(10_000);
        settings.setAuthPageEventListener(
                new AuthEventHandler(this)
        );
        // This method never answers result itself; it is handed to LoginResultListener together
        // with this activity.
        JVerificationInterface.loginAuth(this, settings, new LoginResultListener(this, result));
    }

    private View createAuthLogoView() {
        View resultView = null;
        Throwable loadError = null;
        // try-with-resources closes the asset stream on both the success path and the failure
        // path.
        try (InputStream inputStream = getAssets().open("flutter_assets/design/images/logo.png")) {
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            if (bitmap == null) {
                // Throwing sends a bitmap that cannot be decoded down the same text fallback as a
                // failed open; catching Throwable also covers errors such as running out of
                // memory.
                throw new IllegalArgumentException("Unable to decode logo asset");
            }
            ImageView imageView = new ImageView(this);
            imageView.setImageBitmap(bitmap);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Width is fixed at 164 dp and adjustViewBounds makes the wrapped height follow the
            // bitmap's proportions. For example, a 328x100 image shows 164 dp wide and 50 dp tall.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dpToPx(164),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.topMargin = dpToPx(142);
            imageView.setLayoutParams(layoutParams);
            resultView = imageView;
        } catch (Throwable throwable) {
            loadError = throwable;
        }
        if (loadError != null) {
            // Fall back to a text title when the logo asset cannot be loaded
            Log.w(TAG, "failed to load auth logo asset", loadError);
            TextView textView = new TextView(this);
            textView.setText("云考编");
            textView.setTextColor(Color.parseColor("#1C2A44"));
            // Sp units make the text follow the user's font scale.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34.0f);
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
            textView.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.topMargin = dpToPx(146);
            textView.setLayoutParams(layoutParams);
            resultView = textView;
        }
        return resultView;
    }

    private View createHelpButtonView() {
        TextView textView = new TextView(this);
        textView.setText("帮助");
        textView.setTextColor(Color.parseColor("#202B44"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        textView.setGravity(Gravity.CENTER);
        // A 48x48 dp touch target placed at the end and bottom of its parent; setMarginEnd follows
        // the layout direction, so the 8 dp gap flips for right-to-left text.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dpToPx(48), dpToPx(48));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.setMarginEnd(dpToPx(8));
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    private View createSmsFallbackButtonView() {
        Button button = new Button(this);
        button.setText("其他手机号登录");
        // Removing the background, the state-list animator and the elevation gives the button no
        // fill and no pressed shadow.
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTextColor(Color.parseColor("#B7BAC3"));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        button.setGravity(Gravity.CENTER);
        button.setAllCaps(false);
        button.setStateListAnimator(null);
        button.setElevation(0.0f);
        // TextView and View each keep their own minimum height, so both are cleared; with zero
        // padding as well, the button's size is just its text.
        button.setMinHeight(0);
        button.setMinimumHeight(0);
        button.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.topMargin = dpToPx(372);
        button.setLayoutParams(layoutParams);
        return button;
    }

    /**
     * Example: on a density 3.0 screen 48 dp gives 144 px; any fraction is
     * truncated, not rounded.
     */
    public final int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public final void ensureJVerificationReady(MethodResult result, ResultTask readyAction) {
        Context applicationContext = getApplicationContext();
        // Collection consent is passed as true here, right before the SDK is used;
        // YunKaoBianApplication.onCreate passes false.
        JCollectionAuth.setAuth(applicationContext, true);
        JVerificationInterface.setDebugMode(true);
        Log.i(TAG, "ensure ready start isInitSuccess=" + JVerificationInterface.isInitSuccess() + " " + describeAppInfo());
        if (JVerificationInterface.isInitSuccess()) {
            // When init already succeeded, readyAction runs at once on the caller's thread and
            // result is left for readyAction to use.
            readyAction.invoke();
        } else {
            // Otherwise the init callback goes to LoginCore, which holds this activity,
            // readyAction and result; 5000 is the timeout passed to init.
            JVerificationInterface.init(getApplicationContext(), 5000, new LoginCore(this, readyAction, result, 26));
        }
    }

    public final Map getPushStatus() {
        // Before the push SDK has an ID this gives null, which is sent as "". Example result:
        // {registrationId="", isPushStopped=false}.
        String registrationId = JPushInterface.getRegistrationID(getApplicationContext());
        String id = registrationId == null ? "" : registrationId;
        KeyValue[] entries = new KeyValue[2];
        entries[0] = new KeyValue("registrationId", id);
        Boolean pushStopped = JPushInterface.isPushStopped(getApplicationContext());
        entries[1] = new KeyValue("isPushStopped", pushStopped);
        return MapUtils.mapOf(entries);
    }

    /**
     * Builds the single line logged before init and before login. When the signature cannot be
     * read it ends "sha1=unknown md5=unknown", and a missing key shows as "appKey=".
     */
    public final String describeAppInfo() {
        String appKey = getAppKey();
        KeyValue signingDigests = getSigningDigests();
        String sha1 = (String) signingDigests.first;
        String md5 = (String) signingDigests.second;
        return "packageName=" + getPackageName() + " appKey=" + appKey + " sha1=" + sha1 + " md5=" + md5;
    }

    /**
     * Reads JPUSH_APPKEY from manifest meta-data. Missing meta-data, a
     * missing key or any lookup failure gives "".
     */
    public final String getAppKey() {
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if (metaData == null) {
                return "";
            }
            String result = metaData.getString("JPUSH_APPKEY");
            return result != null ? result : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns first = SHA-1 text and second = MD5 text of the first APK signer's certificate, each
     * joined with ":" through ListUtils.joinToText. A missing signer or any exception gives the
     * pair ("unknown", "unknown").
     */
    public final KeyValue getSigningDigests() {
        PackageInfo packageInfo;
        byte[] signatureBytes = null;
        try {
            // API 28 and later use GET_SIGNING_CERTIFICATES with signingInfo; older
            // releases use GET_SIGNATURES with the signatures field. The version check
            // repeats below so each branch reads the field its flag fills.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo = getPackageManager().getPackageInfo(getPackageName(),
                        PackageManager.GET_SIGNING_CERTIFICATES);
            } else {
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                SigningInfo signingInfo = packageInfo.signingInfo;
                if (signingInfo != null) {
                    Signature[] signatures = signingInfo.getApkContentsSigners();
                    // A null or empty signer array, or a null first entry, leaves signatureBytes
                    // null, and that leads to the "unknown" pair below.
                    if (signatures != null && signatures.length != 0) {
                        Signature signature = signatures[0];
                        if (signature != null) {
                            signatureBytes = signature.toByteArray();
                        }
                    }
                }
            } else {
                Signature[] signatures = packageInfo.signatures;
                if (signatures != null && signatures.length != 0) {
                    Signature signature = signatures[0];
                    if (signature != null) {
                        signatureBytes = signature.toByteArray();
                    }
                }
            }
            if (signatureBytes == null) {
                return new KeyValue("unknown", "unknown");
            }
            // SHA-1 yields 20 digest bytes and MD5 yields 16; both are taken over the same
            // certificate bytes.
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(signatureBytes);
            String sha1String = ListUtils.joinToText(sha1, ":",
                    new ByteTransform(7), 30);
            byte[] md5 = MessageDigest.getInstance("MD5").digest(signatureBytes);
            String md5String = ListUtils.joinToText(md5, ":",
                    new ByteTransform(7), 30);
            return new KeyValue(sha1String, md5String);
        } catch (Exception e) {
            Log.w(TAG, "read signing digests failed", e);
            return new KeyValue("unknown", "unknown");
        }
    }

    /**
     * Registers the verification and push method channels and the two event channels whose
     * listeners become eventSink and pushListener, and the recorder channel with its handler's
     * recorder-role fields filled; then reads the launch intent's extras.
     */
    @Override
    protected void configureChannels(BinaryMessenger messenger) {
        messenger.setMethodCallHandler("com.ixtelin.yunkaobian/verify", new PushMethodHandler(this, 0));
        messenger.setMethodCallHandler("com.ixtelin.yunkaobian/push", new PushMethodHandler(this, 1));
        // The handler only stores and clears the emitter, so every reader of eventSink has to
        // allow for null.
        messenger.setStreamHandler("com.ixtelin.yunkaobian/verify_events", new CancelableStream() {
            @Override
            public void setCallback(EventEmitter callback) {
                eventSink = callback;
            }

            @Override
            public void onCancel() {
                eventSink = null;
            }
        });
        messenger.setStreamHandler("com.ixtelin.yunkaobian/push_events", new CancelableStream() {
            @Override
            public void setCallback(EventEmitter callback) {
                pushListener = callback;
            }

            @Override
            public void onCancel() {
                pushListener = null;
            }
        });
        // The recorder fields are filled before the handler is registered on the channel.
        // permissionState is also added as a permission listener so that permission results reach
        // it.
        RecordMethodHandler recorder = new RecordMethodHandler();
        PermissionState permissionState = new PermissionState(this);
        recorder.permissionState = permissionState;
        recorder.channelArgs = messenger;
        recorder.context = getApplicationContext();
        recorder.recorders = new ConcurrentHashMap();
        recorder.receiverHolder = new AudioDeviceMonitor(getApplicationContext());
        recorder.setActivity(this);
        addPermissionListener(permissionState);
        messenger.setMethodCallHandler("com.ixtelin.yunkaobian/recorder", recorder);
        // If no push_events listener is attached at this point, the launch extras are only stored
        // in lastIntentExtras.
        handleIntentExtras(getIntent());
    }

    public final void handleIntentExtras(Intent intent) {
        Bundle bundle = intent != null ? intent.getExtras() : null;
        // A null intent, an intent without extras, or extras that flatten to an empty map all
        // return here without changing lastIntentExtras.
        if (bundle == null) {
            return;
        }
        LinkedHashMap map = bundleToMap(bundle);
        if (map.isEmpty()) {
            return;
        }
        lastIntentExtras = map;
        // The field is copied to a local so that an onCancel nulling pushListener between the
        // check and the post cannot cause a null dispatch.
        EventEmitter currentEventSink = pushListener;
        if (currentEventSink != null) {
            // The send is posted to the UI thread instead of being made from the calling thread.
            runOnUiThread(new ResultDispatcher(currentEventSink, map, 15));
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent and not the launch one.
        setIntent(intent);
        handleIntentExtras(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1101 is handled; any other code is left to the superclass.
        if (requestCode == 1101) {
            MethodResult methodResult = pendingResult;
            if (methodResult != null) {
                // Clearing the field before answering means a later callback finds null and cannot
                // answer the same result twice.
                pendingResult = null;
                // An empty grant array means the request was interrupted. That case and any denial
                // (anything other than PERMISSION_GRANTED) get code 2010 instead of a login
                // attempt.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    methodResult.success(MapUtils.mapOf(new KeyValue[] {
                            new KeyValue("code", 2010),
                            new KeyValue("content", "未开启读取手机状态权限")
                    }));
                    return;
                }
                // On a grant, the same result is passed into the login flow, which answers it
                // through LoginResultListener.
                startLoginAuth(methodResult);
            }
        }
    }
}
