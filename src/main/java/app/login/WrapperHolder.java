/*
 * Gathers many small adapters into one class: kind records which role an instance plays and target
 * holds the object that role works on, and each interface method casts target to the type it
 * needs, so calling a method meant for another role throws ClassCastException. The roles include
 * forwarding request callbacks, list-item geometry, content-info access, menu panel toggling, a
 * versioned state cell updated by compare-and-set, a one-shot JSON result callback, a throttled
 * lookup of the default data SIM, and driving a text input plugin. Static fields hold two lazily
 * created shared instances and the time of the last SIM lookup.
 */
package app.login;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.profileinstaller.ProfileInstallReceiver;

import app.recorder.UnexpectedStateException;

import appbar.ToolbarBar;
import auth.AuthCallback;
import callback.ResultCallback;
import channel.CancelableStream;
import events.EventEmitter;
import content.ContentInfoSource;
import emoji.TextHelper;
import events.CallbackHolder;
import flow.AtomicStateCell;
import flowbase.Marker;
import flowcore.Markers;
import inject.ValueFactory;
import io.flutter.plugin.editing.ListenableEditingState;
import io.flutter.plugin.editing.TextInputPlugin;
import menu.MenuCallback;
import menu.MenuModel;
import profile.InstallResultCallback;
import recycler.BoundsCallback;
import recycler.ItemParams;
import recycler.ListLayout;
import state.DataState;
import state.FinalState;
import state.ReadFailure;
import state.StoreState;
import state.Uninitialized;
import textinput.EditState;
import textinput.InputConfig;
import util.RequestIds;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public final class WrapperHolder implements ResultListener, EventSink, ValueFactory, InstallResultCallback,
        CancelableStream, ContentInfoSource, BoundsCallback, MenuCallback, AuthCallback {
    /**
     * Time in milliseconds of the last SIM lookup that ran with enabled set.
     */
    public static long lastSubscriptionQueryTime;
    public static WrapperHolder networkInstance;
    public static WrapperHolder defaultInstance;
    /**
     * Role of this instance; most methods rely only on target having the right type, and toString
     * is the one that reads kind.
     */
    public final int kind;
    public Object target;

    /**
     * Leaves target null; callers set it afterwards.
     */
    public WrapperHolder(int kind, boolean dummy) {
        this.kind = kind;
    }

    public WrapperHolder(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 12 holds an AtomicBoolean set to the initial flag.
     */
    public WrapperHolder(boolean initial) {
                this.kind = 12;
                this.target = new AtomicBoolean(initial);
            }

    public WrapperHolder(TextView textView) {
        this.kind = 13;
        this.target = new TextHelper(textView);

    }

    public WrapperHolder(ContentInfo info) {
        this.kind = 6;
        // Throws NullPointerException for a null info, so kind 6 instances made here always hold a
        // ContentInfo.
        info.getClass();
        this.target = (ContentInfo)info;
    }


    public WrapperHolder(int kind) {
            this.kind = kind;
            // Kind 11 gets the state cell that setState and getState need, starting at
            // Uninitialized; every other kind gets a counter at 0.
            if (kind == 11) {
                this.target = new AtomicStateCell(Uninitialized.INSTANCE);
            } else {
                this.target = new AtomicInteger(0);
            }
        }

    /**
     * Creates the kind 2 holder with a null target on the first call and returns that same
     * instance afterwards; the check takes no lock.
     */
    public static WrapperHolder obtainDefault() {
        if (defaultInstance == null) {
            WrapperHolder instance = new WrapperHolder(2, false);
            instance.target = null;
            defaultInstance = instance;
        }
        return defaultInstance;
    }

    public static WrapperHolder obtainNetworkHolder(Context context) {
        WrapperHolder instance;
        if (networkInstance == null) {
            // The second test under the class lock keeps two threads that both saw null from each
            // creating a holder. If getSystemService throws, the holder is still published, with a
            // null target.
            synchronized (WrapperHolder.class) {
                if (networkInstance == null) {
                    instance = new WrapperHolder(0, false);
                    try {
                        instance.target = (ConnectivityManager) context.getSystemService("connectivity");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    networkInstance = instance;
                }
            }
        }
        return networkInstance;
    }

    /**
     * True for '0' through '9', '#' and '*'; for example 'A' or '+' give false.
     */
    public static boolean isDialChar(int ch) {
        return '0' <= ch && ch <= '9' || ch == '#' || ch == '*';
    }

    /**
     * Loops until compareAndSet succeeds, recomputing the candidate from the value read each time,
     * so a concurrent update makes it retry against the newer state. A failure or Uninitialized is
     * always replaced, a FinalState is kept so a final cell no longer changes, and any other state
     * type throws UnexpectedStateException.
     */
    public void setState(StoreState state) {
        AtomicStateCell mutableStateFlow = (AtomicStateCell) this.target;
        Object expected;
        Object candidate;
        do {
            expected = mutableStateFlow.getValue();
            StoreState current = (StoreState) expected;

            candidate = current;
            if (candidate instanceof ReadFailure || Objects.equals(candidate, Uninitialized.INSTANCE)) {
                candidate = state;
            } else if (candidate instanceof DataState) {
                // Only a newer version replaces the current data.
                if (state.version > current.version) {
                    // With a current version of 3, an incoming version 5 lands here, while an
                    // incoming 3 or 2 leaves the current data in place.
                    candidate = state;
                }
            } else if (!(candidate instanceof FinalState)) {
                throw new UnexpectedStateException();
            }

            // Nulls on either side are swapped for the NULL_VALUE marker, so neither the
            // comparison nor the stored value is a raw null.
            Marker guard = Markers.NULL_VALUE;
            if (expected == null) {
                expected = guard;
            }
            if (candidate == null) {
                candidate = guard;
            }
        } while (!mutableStateFlow.compareAndSet(expected, candidate));
    }

    /**
     * onFailure and onResponse pass the call on unchanged to the EventSink held in target.
     */
    @Override
    public void onFailure(RequestFailure failure) {

        EventSink sink = (EventSink) this.target;
        sink.onFailure(failure);
    }

    /**
     * getClip, getFlags, getSource and unwrap all read the held ContentInfo, so they need a kind 6
     * holder.
     */
    @Override
    public ClipData getClip() {
        return ((ContentInfo)this.target).getClip();
    }

    /**
     * Usable bottom edge of the list is its height less bottom padding; for example, height 800
     * and padding 16 give 784.
     */
    @Override
    public int getParentEnd() {
        ListLayout layout = (ListLayout) this.target;
        return layout.height - layout.getPaddingBottom();
    }

    @Override
    public int getFlags() {
        return ((ContentInfo) this.target).getFlags();
    }

    /**
     * Top edge of a child counting its decoration inset and top margin: top 100, inset 4 and
     * margin 8 give 88. The child's layout params must be ItemParams.
     */
    @Override
    public int getChildStart(View view) {
        ItemParams params = (ItemParams) view.getLayoutParams();
        return view.getTop() - params.decorInsets.top - params.topMargin;
    }

    /**
     * Stores the emitter in the held CallbackHolder; onCancel later sets it back to null.
     */
    @Override
    public void setCallback(EventEmitter callback) {
        CallbackHolder stream = (CallbackHolder) this.target;
        stream.callback = callback;
    }

    @Override
    public void onResponse(HttpResponse response) {
        ((EventSink) this.target).onResponse(response);
    }

    /**
     * Asks the held factory for a Context and returns its package name; a null name throws
     * NullPointerException instead of being returned.
     */
    @Override
    public Object get() {

        ValueFactory factory = (ValueFactory) this.target;
        Object value = ((Context) factory.get()).getPackageName();
        if (value == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return value;
    }

    @Override
    public void logCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public ContentInfo unwrap() {
        return (ContentInfo) this.target;
    }

    /**
     * Maps the code to a constant name for the log, and codes with no case, such as 9, log an
     * empty message. Codes 6, 7 and 8 are logged as errors and need payload to be a Throwable or
     * null, or the cast throws; every code is then handed on to the receiver.
     */
    @Override
    public void reportResult(int resultCode, Object payload) {
        String message = "";
        switch (resultCode) {
            case 1:
                message = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                message = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                message = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                message = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                message = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                message = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                message = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                message = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                message = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                message = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            default:
                break;
        }
        if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
            Log.e("ProfileInstaller", message, (Throwable) payload);
        } else {
            Log.d("ProfileInstaller", message);
        }
        ((ProfileInstallReceiver)this.target).setResultCode(resultCode);
    }

    @Override
    public View getChildView(int index) {
        return ((ListLayout) this.target).getChildAt(index);
    }

    @Override
    public boolean onMenuItemSelected(MenuModel menu, MenuItem item) {
        return false;
    }

    @Override
    public int getParentStart() {
        return ((ListLayout) this.target).getPaddingTop();
    }

    @Override
    public int getSource() {
        return ((ContentInfo)this.target).getSource();
    }

    @Override
    public void onCancel() {
        ((CallbackHolder) this.target).callback = null;
    }

    /**
     * Bottom edge of a child counting its decoration inset and bottom margin, the mirror of
     * getChildStart.
     */
    @Override
    public int getChildEnd(View view) {
        ItemParams params = (ItemParams) view.getLayoutParams();
        return view.getBottom() + params.decorInsets.bottom + params.bottomMargin;
    }

    /**
     * Closes the panel when the overflow menu is showing; otherwise opens it only if
     * onPreparePanel agrees, so a callback that returns false keeps it closed.
     */
    @Override
    public void togglePanel(MenuModel menu) {
        ToolbarBar actionBar = (ToolbarBar) this.target;
        Window.Callback callback = actionBar.windowCallback;
        if (actionBar.decorToolbar.toolbar.isOverflowMenuShowing()) {
            callback.onPanelClosed(108, menu);
        } else {
            if (callback.onPreparePanel(0, null, menu)) {
                callback.onMenuOpened(108, menu);
            }
        }
    }

    /**
     * A code of "103000" clears the failure count and the close time. Any other code counts a
     * failure only when both the close interval and the maximum are non-zero: the stored count
     * plus one is saved while below the maximum, and reaching it resets the count to 0 and records
     * the current time. With a maximum of 3 and a stored count of 2, the count becomes 3, so it
     * resets and the close time is set. In the remaining case an empty map is saved.
     */
    @Override
    public void onResult(String code, String message, JSONObject response) {
        ServerConfig sConfig = ((Messenger)((TaggedDelegate)this.target).target).getServerConfig();
        HashMap<String, Object> entry = new HashMap<String, Object>();
        if (code.equals("103000")) {
            entry.put("logFailTimes", 0);
            entry.put("logCloseTime", 0L);
        } else if (sConfig.logCloseInterval != 0 && sConfig.maxLogFailTimes != 0) {
            int failures = CryptoUtils.appContext.getSharedPreferences("ssoconfigs", Context.MODE_PRIVATE)
                    .getInt(CryptoUtils.md5("logFailTimes"), 0) + 1;
            if (failures < sConfig.maxLogFailTimes) {
                entry.put("logFailTimes", failures);
            } else {
                entry.put("logFailTimes", 0);
                entry.put("logCloseTime", System.currentTimeMillis());
            }
        }

        CryptoUtils.saveAll(entry);
    }

    /**
     * Delivers the result at most once: target is cleared after the callback returns, so later
     * calls on the same holder do nothing. Any exception, including one from the callback, is
     * swallowed and leaves target set.
     */
    public void sendJsonResult(final int requestType, final int resultCode, final String message,
                               final String payload, final String seq) {
        try {
            if(this.target != null) {
                // An empty seq is replaced with a freshly generated sequence id.
                String resolvedSeq = TextUtils.isEmpty(seq)
                        ? RequestIds.newSeq() : seq;
                JSONObject j = new JSONObject();
                j.put("resultCode", resultCode);
                j.put("resultMsg", message);
                j.put("resultData", payload);
                j.put("seq", resolvedSeq);

                ((ResultCallback) this.target).onResult(j.toString());
                this.target = null;
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public String toString() {
        // Only kind 6 prints the ContentInfo it holds.
        if (this.kind != 6) {
            return super.toString();
        }
        return "ContentInfoCompat{" + this.target + "}";
    }

    /**
     * Resets target to a fresh SubscriptionState with both fields at -1 before the enabled check,
     * so a disabled call still clears any earlier result. The lookup time is recorded only when
     * enabled, so disabled calls never start the 5 second window.
     */
    public void readDefaultSubscription(Context context, boolean enabled) {
        long elapsed = System.currentTimeMillis() - lastSubscriptionQueryTime;
        // Calls within 5 seconds of the last enabled lookup return early and keep the previous
        // target; a non-positive difference, as after the clock moves back, does not skip.
        if (elapsed < 5000L && elapsed > 0L) return;
        this.target = new SubscriptionState(0);
        if (enabled) {
            SubscriptionManager subManager = SubscriptionManager.from(context.getApplicationContext());
            Cursor siminfoCursor = null;
            // Tries the public API first, then the hidden methods through reflection.
            readDataSubId: {
                if (subManager != null) {
                    try {
                        // simSlot was just reset to -1, so this test passes and the public static
                        // call runs first; success skips the reflective fallbacks through the
                        // labelled break.
                        if (((SubscriptionState)this.target).simSlot == -1) {
                            ((SubscriptionState)this.target).dataSubId = SubscriptionManager.getDefaultDataSubscriptionId();
                            Logger.debug("UMCTelephonyManagement", "android 7.0及以上手机getDefaultDataSubscriptionId适配成功: dataSubId = " + ((SubscriptionState)this.target).dataSubId);
                            break readDataSubId;
                        }
                    } catch (Exception ex) {
                        Logger.error("UMCTelephonyManagement", "android 7.0及以上手机getDefaultDataSubscriptionId适配失败");
                    }
                    try {
                        Method getDataSubId = subManager.getClass().getMethod("getDefaultDataSubId", new Class[0]);
                        Object result = getDataSubId.invoke(subManager);
                        // Either boxed integer type is accepted and narrowed to int; any other
                        // result type falls through to the next attempt.
                        if (result instanceof Integer || (result instanceof Long)) {
                            ((SubscriptionState) this.target).dataSubId = ((Number) result).intValue();
                            Logger.debug("UMCTelephonyManagement", "android 7.0以下手机getDefaultDataSubId适配成功: dataSubId = " + ((SubscriptionState)this.target).dataSubId);
                            break readDataSubId;
                        }
                    } catch (Exception e) {
                        Logger.error("UMCTelephonyManagement", "readDefaultDataSubId-->getDefaultDataSubId 反射出错");
                    }
                    try {
                        Method getDataSubScriptionId = subManager.getClass().getMethod("getDefaultDataSubscriptionId", new Class[0]);
                        Object result = getDataSubScriptionId.invoke(subManager);
                        if (result instanceof Integer || (result instanceof Long)) {
                            ((SubscriptionState) this.target).dataSubId = ((Number) result).intValue();
                            Logger.debug("UMCTelephonyManagement", "反射getDefaultDataSubscriptionId适配成功: dataSubId = " + ((SubscriptionState)this.target).dataSubId);
                        }
                    } catch (Exception ex) {
                        Logger.error("UMCTelephonyManagement", "getDefaultDataSubscriptionId-->getDefaultDataSubscriptionId 反射出错");
                    }
                }
            }
            // Records in DeviceInfo whether the device has more than one SIM slot, which the
            // manufacturer-specific step below requires.
            DeviceInfo.dualSim = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneCount() > 1;
            final String manufacturer = DeviceInfo.brand;
            Logger.error("brand", manufacturer);
            if ("HUAWEI".equalsIgnoreCase(manufacturer) && DeviceInfo.dualSim) {
                Logger.debug("UMCTelephonyManagement", "华为手机兼容性处理");
                // On this manufacturer's dual-SIM devices a dataSubId of 0 or 1 is taken as a slot
                // index: it moves into simSlot when the slot is unknown, and dataSubId is cleared
                // to be looked up in the SIM table. For example, dataSubId 1 becomes simSlot 1
                // with dataSubId -1.
                if (((SubscriptionState)this.target).dataSubId == 0 || ((SubscriptionState)this.target).dataSubId == 1) {
                    if (((SubscriptionState)this.target).simSlot == -1) {
                        ((SubscriptionState)this.target).simSlot = ((SubscriptionState)this.target).dataSubId;
                    }
                    ((SubscriptionState)this.target).dataSubId = -1;
                }
                if (((SubscriptionState)this.target).simSlot != -1 || ((SubscriptionState)this.target).dataSubId != -1) {
                    Logger.debug("UMCTelephonyManagement", "readSimInfoDbStart");
                    Uri uri = Uri.parse("content://telephony/siminfo");
                    ContentResolver cr = context.getContentResolver();
                    try {
                        // Reads every row whose sim_id is at least 0, each pairing a slot (sim_id)
                        // with its subscription id (_id).
                        siminfoCursor = cr.query(uri, new String[]{"_id", "sim_id"}, "sim_id>=?", new String[]{"0"}, null);
                        if (siminfoCursor != null) {
                            while (siminfoCursor.moveToNext()) {
                                int simId = siminfoCursor.getInt(siminfoCursor.getColumnIndex("sim_id"));
                                int subId = siminfoCursor.getInt(siminfoCursor.getColumnIndex("_id"));
                                // When only the subscription id is known, the matching row
                                // supplies the slot; the next check then fills dataSubId from any
                                // row with that slot. For example, simSlot 1 and a row with sim_id
                                // 1 and _id 7 give dataSubId 7.
                                if (((SubscriptionState)this.target).simSlot == -1 && ((SubscriptionState)this.target).dataSubId != -1 && ((SubscriptionState)this.target).dataSubId == subId) {
                                    ((SubscriptionState)this.target).simSlot = simId;
                                    Logger.debug("UMCTelephonyManagement", "通过读取sim db获取数据流量卡的卡槽值：" + simId);
                                }
                                if (((SubscriptionState)this.target).simSlot == simId) {
                                    ((SubscriptionState)this.target).dataSubId = subId;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.error("UMCTelephonyManagement", "readSimInfoDb error");
                    } finally {
                        if (siminfoCursor != null) {
                            siminfoCursor.close();
                        }
                    }
                    Logger.debug("UMCTelephonyManagement", "readSimInfoDbEnd");
                }
            }
            lastSubscriptionQueryTime = System.currentTimeMillis();
        }
    }

    /**
     * Reads the current value of the state cell, so it is valid only for kind 11 holders.
     */
    public StoreState getState() {
        return (StoreState) ((AtomicStateCell) this.target).getValue();
    }

    /**
     * Detaches the plugin from its old editable before replacing it and attaches it to the new one
     * at the end, so only one editable notifies the plugin. The new editable starts from the
     * autofill edit state when the config has one, and the pending restart makes the next
     * updateEditingValue restart the input method.
     */
    public void startEditing(int clientId, InputConfig config) {
        TextInputPlugin editing = (TextInputPlugin) this.target;
        editing.notifyViewExited();
        editing.configuration = config;
        editing.inputTarget = new SubscriptionState(2, clientId);
        editing.mEditable.removeEditingStateListener(editing);
        AutofillInfo configuration = config.autofill;
        editing.mEditable = new ListenableEditingState(configuration != null ? (EditState) configuration.editState : null, editing.mView);
        editing.updateAutofillConfigurationIfNeeded(config);
        editing.mRestartInputPending = true;
        if (editing.inputTarget.simSlot == 3) {
            editing.isInputConnectionLocked = false;
        }
        editing.lastClientRect = null;
        editing.mEditable.addEditingStateListener(editing);
    }

    /**
     * matrix4 is read as a 4x4 matrix with indices 12 and 13 as the x and y translation and 15 as
     * w. points holds min x, max x, min y and max y, seeded with the transformed origin; the three
     * updateBounds calls pass the other corners of the width by height box, and the result is
     * scaled by display density.
     */
    public void updateCompositionRect(double width, double height, double[] matrix4) {
        TextInputPlugin editing = (TextInputPlugin) this.target;
        double[] points = new double[4];
        boolean isAffine =
                matrix4[3] == 0.0D &&
                        matrix4[7] == 0.0D &&
                        matrix4[15] == 1.0D;
        double w = matrix4[15];
        points[0] = matrix4[12] / w;
        points[1] = points[0];
        points[2] = matrix4[13] / w;
        points[3] = points[2];
        RequestTransmitter transmitter = new RequestTransmitter(isAffine, matrix4, points);
        transmitter.updateBounds(width, 0.0D);
        transmitter.updateBounds(width, height);
        transmitter.updateBounds(0.0D, height);
        float scale = editing.mView.getContext().getResources().getDisplayMetrics().density;
        // Left and top are truncated and right and bottom rounded up, so the rect covers the whole
        // area: with density 2, a min x of 10.3 gives 20 and a max x of 50.2 gives 101.
        editing.lastClientRect = new Rect(
                (int)(points[0] * (double)scale),
                (int)(points[2] * (double)scale),
                (int)Math.ceil(points[1] * (double)scale),
                (int)Math.ceil(points[3] * (double)scale));
    }

    /**
     * Unless a restart is already pending, compares the old and new composing regions and asks for
     * a restart when their lengths or any characters differ; the old region counts only when it
     * starts at 0 or more and is non-empty. For example, old "ab" at 2 to 4 and new "ab" at 0 to 2
     * need no restart, while a new "ac" does.
     */
    public void updateEditingValue(EditState updated) {
        TextInputPlugin editing = (TextInputPlugin) this.target;
        View view = editing.mView;
        if (!editing.mRestartInputPending) {
            EditState prev = editing.mLastKnownFrameworkTextEditingState;
            if (prev != null) {
                int start = prev.composingStart;
                if (start >= 0) {
                    int prevEnd = prev.composingEnd;
                    if (prevEnd > start) {
                        int prevLen = prevEnd - start;
                        int newStart = updated.composingStart;
                        int newReach = updated.composingEnd;
                        int newLen = newReach - newStart;
                        if (prevLen != newLen) {
                            editing.mRestartInputPending = true;
                        } else {
                            boolean diff = false;
                            for (int i = 0; i < prevLen; i++) {
                                int prevIndex = i + start;
                                int newIndex = i + newStart;
                                if (prev.text.charAt(prevIndex) != updated.text.charAt(newIndex)) {
                                    diff = true;
                                    break;
                                }
                            }
                            editing.mRestartInputPending = diff;
                        }
                    }
                }
            }
        }
        // The new state is always recorded and applied to the editable before any restart, and the
        // flag is cleared once the input method restarts.
        editing.mLastKnownFrameworkTextEditingState = updated;
        editing.mEditable.setEditingState(updated);
        if (editing.mRestartInputPending) {
            editing.mImm.restartInput(view);
            editing.mRestartInputPending = false;
            return;
        }
    }
}
