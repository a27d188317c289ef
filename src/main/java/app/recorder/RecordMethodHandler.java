/*
 * Routes channel method calls for audio recorders, each keyed by a recorderId and held as a
 * RecorderEntry in a concurrent map, through create, per-recorder commands and dispose. A shared
 * device monitor is registered when the first entry is added and released when the last one is
 * removed. Recording options are read from call arguments, with defaults filled in by
 * buildRecordConfig. The class also holds drawable tint and progress-layer helpers, a one-shot
 * network task poster, an event builder and a key factory. All of them cast the six untyped public
 * fields to the type they expect, so an instance only supports the methods that match what was
 * stored.
 */
package app.recorder;

import app.login.Dispatcher;
import app.login.Messenger;
import app.login.NetworkTask;
import app.login.WifiNetworkCallback;

import channel.MethodResult;
import channel.BinaryMessenger;
import channel.MethodCall;
import channel.MethodCallHandler;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import app.collections.MapUtils;
import colors.ColorUtils;
import app.permission.PermissionUtils;
import devices.AudioDevices;
import com.google.crypto.tink.proto.KeyData.KeyMaterialType;
import com.google.crypto.tink.proto.OutputPrefixType;
import audio.AmplitudeSource;
import audio.RecordAction;
import audio.RecordConfig;
import audio.RecorderState;
import media.AudioRecorder;
import permission.PermissionState;
import recording.PermissionCallback;
import recording.RecorderEntry;
import recording.StopCallback;
import routing.AudioDeviceMonitor;
import routing.DeviceCallback;
import session.RecorderSession;
import stream.AudioSink;
import transport.EncodedPayload;
import transport.Event;
import app.core.KeyValue;
import widget.ColorResources;
import widget.ResourceManager;
import widget.TintDefaults;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.net.Network;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class RecordMethodHandler implements MethodCallHandler {

    /**
     * Stores the activity and pushes it into both handlers of every recorder already in the map.
     * createRecorder does the same for new entries, so all entries keep pointing at the current
     * activity after a change.
     */
    public void setActivity(final Activity activity) {
        this.activity = activity;
        for (final Object value : ((ConcurrentHashMap) this.recorders).values()) {
            final var record = (RecorderEntry) value;
            record.stateHandler.activity = activity;
            record.recordHandler.activity = activity;
        }
    }

    /**
     * Every call, including listInputDevices and isEncoderSupported, must carry a non-empty
     * recorderId. Only "create" is handled before the entry lookup; every other method fails with
     * an error reply unless an entry for that id exists.
     */
    @Override
    public void onMethodCall(final MethodCall call,
                             final MethodResult result) {
        final var method = call.method;
        final var recorderId = (String) call.argument("recorderId");

        if (recorderId == null || recorderId.length() == 0) {
            result.error("record", "Call missing mandatory parameter recorderId.", null);
            return;
        }

        // Only "create" may be called before the recorder exists.

        if (Intrinsics.areEqual(method, "create")) {
            // A failure while building the entry or registering the device monitor is reported as
            // an error reply carrying the exception message, so the caller does not get a success.
            try {
                this.createRecorder(recorderId);
                result.success(null);
            }
            catch (final Exception e) {
                result.error("record", "Cannot create recording configuration.", e.getMessage());
            }
            return;
        }

        // The entry is looked up before the method switch, so even the commands that never use it
        // need a created, undisposed recorder.
        final var record = (RecorderEntry) ((ConcurrentHashMap) this.recorders).get(recorderId);
        if (record == null) {
            result.error("record", "Recorder has not yet been created or has already been disposed.", null);
            return;
        }

        if (method == null) {
            result.notImplemented();
            return;
        }

        switch (method) {
            case "hasPermission": {
                // Answers false at once when no activity is attached, because a permission request
                // needs one. Answers true when RECORD_AUDIO is already granted. Otherwise the
                // reply is not sent here: result is wrapped in a PermissionCallback that is stored
                // as pendingCallback before the request is made.
                final var permissions = (PermissionState) this.permissionState;
                final var callback = new PermissionCallback(result);
                final Activity activity = permissions.activity;
                if (activity == null) {
                    result.success(Boolean.FALSE);
                    break;
                }
                if (PermissionUtils.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    result.success(Boolean.TRUE);
                    break;
                }
                // The callback is stored before the request is made, so it is already in place
                // when the permission outcome comes back.
                permissions.pendingCallback = callback;
                PermissionUtils.requestPermissions(permissions.activity, new String[]{Manifest.permission.RECORD_AUDIO}, 1001);
                break;
            }

            case "isEncoderSupported": {
                // requireNonNull makes a call without an "encoder" argument throw instead of
                // replying false. An unknown name maps to null and replies false.
                final var encoder = (String) call.argument("encoder");
                Objects.requireNonNull(encoder);
                var isSupported = false;

                // The three AAC variants share one MIME type, so the check only proves that some
                // AAC encoder exists. For example, "aacHe" passes whenever any AAC encoder is
                // listed.
                var mime = switch (encoder) {
                    case "aacLc" -> MediaFormat.MIMETYPE_AUDIO_AAC;
                    case "aacEld" -> MediaFormat.MIMETYPE_AUDIO_AAC;
                    case "aacHe" -> MediaFormat.MIMETYPE_AUDIO_AAC;
                    case "amrNb" -> MediaFormat.MIMETYPE_AUDIO_AMR_NB;
                    case "amrWb" -> MediaFormat.MIMETYPE_AUDIO_AMR_WB;
                    case "opus" -> MediaFormat.MIMETYPE_AUDIO_OPUS;
                    case "flac" -> MediaFormat.MIMETYPE_AUDIO_FLAC;
                    case "pcm16bits" -> MediaFormat.MIMETYPE_AUDIO_RAW;
                    case "wav" -> MediaFormat.MIMETYPE_AUDIO_RAW;
                    default -> null;
                };

                if (mime != null) {
                    // wav & pcm16bits doesn't need a codec,
                    // so this check does not apply to them.
                    if (!mime.equals(MediaFormat.MIMETYPE_AUDIO_RAW)) {
                        // Scans the regular codec list for an encoder whose supported types match
                        // the MIME case-insensitively, and leaves both loops at the first hit. For
                        // example, "amrWb" is supported only if some encoder lists the AMR-WB
                        // type.
                        final var codecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
                        final MediaCodecInfo[] codecInfos = codecList.getCodecInfos();

                        out: for (final MediaCodecInfo codecInfo : codecInfos) {
                            if (!codecInfo.isEncoder()) {
                                continue;
                            }

                            for (final String supportedType : codecInfo.getSupportedTypes()) {
                                if (supportedType != null && supportedType.equalsIgnoreCase(mime)) {
                                    isSupported = true;
                                    break out;
                                }
                            }
                        }
                    }
                    else {
                        isSupported = true;
                    }
                }

                result.success(isSupported);
                break;
            }

            case "listInputDevices": {
                // Builds one map per input device, with the id as a string and a readable label.
                // The size hint only presizes the list.
                final ArrayList devices = AudioDevices.listInputDevices((Context) this.context);
                final var list = new ArrayList<Object>(CollectionsKt.collectionSizeOrDefault(devices, 10));

                for (final Object item : devices) {
                    final var device = (AudioDeviceInfo) item;
                    final var label = new StringBuilder();

                    // The label reads "product (type name)", and on Android P and later the device
                    // address is added after a comma. For example, type 15 gives "product
                    // (built-in microphone, address)" and an unlisted type 42 gives "unknown=42".
                    label.append(device.getProductName()).append(" (");
                    final int type = device.getType();
                    final String typeName = switch (type) {
                        case 0 -> "unknown";
                        case 1 -> "built-in earpiece";
                        case 2 -> "built-in speaker";
                        case 3 -> "wired headset";
                        case 4 -> "wired headphones";
                        case 5 -> "line analog";
                        case 6 -> "line digital";
                        case 7 -> "Bluetooth telephony SCO";
                        case 8 -> "Bluetooth A2DP";
                        case 9 -> "HDMI";
                        case 10 -> "HDMI audio return channel";
                        case 11 -> "USB device";
                        case 12 -> "USB accessory";
                        case 13 -> "dock";
                        case 14 -> "FM";
                        case 15 -> "built-in microphone";
                        case 16 -> "FM tuner";
                        case 17 -> "TV tuner";
                        case 18 -> "telephony";
                        case 19 -> "auxiliary line-level connectors";
                        case 20 -> "IP";
                        case 21 -> "bus";
                        case 22 -> "USB headset";
                        case 23 -> "hearing aid";
                        case 24 -> "built-in speaker safe";
                        case 25 -> "remote submix";
                        case 26 -> "BLE headset";
                        case 27 -> "BLE speaker";
                        case 28 -> "echo reference";
                        case 29 -> "HDMI enhanced ARC";
                        case 30 -> "BLE broadcast";
                        default -> "unknown=" + type;
                    };
                    label.append(typeName);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                        label.append(", ").append(device.getAddress());
                    }
                    label.append(")");

                    // The id is sent as a string, and buildRecordConfig compares a chosen device
                    // against that same string form.
                    list.add(MapUtils.mapOf(new KeyValue[]{
                        new KeyValue("id", String.valueOf(device.getId())),
                        new KeyValue("label", label.toString())
                    }));
                }

                result.success(list);
                break;
            }

            case "start":
                // Only an IOException becomes an error reply; any other exception is rethrown out
                // of onMethodCall. start receives result, so the success reply is left to the
                // entry.
                try {
                    record.start(this.buildRecordConfig(call), result);
                }
                catch (final Exception e) {
                    // start() may throw an undeclared IOException; anything else propagates.
                    if (!(e instanceof IOException)) {
                        throw e;
                    }
                    result.error("record", "Cannot create recording configuration.", e.getMessage());
                }
                break;

            case "startStream":
                try {
                    // Same path as "start": the same config builder and the same entry start call.
                    record.start(this.buildRecordConfig(call), result);
                }
                catch (final Exception e) {
                    // start() may throw an undeclared IOException; anything else propagates.
                    if (!(e instanceof IOException)) {
                        throw e;
                    }
                    result.error("record", "Cannot create recording configuration.", e.getMessage());
                }
                break;

            case "stop":
                try {
                    // With no session there is nothing to stop, so the call succeeds at once.
                    // Otherwise the reply is left to the StopCallback that wraps result.
                    final RecorderSession session = record.session;
                    if (session == null) {
                        result.success(null);
                        break;
                    }

                    session.stop(new StopCallback(result, 0));
                }
                catch (final Exception e) {
                    result.error("record", e.getMessage(), e.getCause());
                }
                break;

            case "pause":
                try {
                    final RecorderSession session = record.session;
                    if (session != null) {
                        // Pauses only while the state reports recording. The recorder is paused
                        // before the state is moved to PAUSE, and the reply is success even when
                        // nothing was paused.
                        final var state = (RecorderState) session.recorder;
                        if (state != null && state.isRecording()) {
                            final AudioRecorder recorder = state.recorder;
                            if (recorder != null) {
                                recorder.pause();
                            }
                            state.updateState(RecordAction.PAUSE);
                        }
                    }

                    result.success(null);
                }
                catch (final Exception e) {
                    result.error("record", e.getMessage(), e.getCause());
                }
                break;

            case "resume":
                try {
                    final RecorderSession session = record.session;
                    if (session != null) {
                        final var state = (RecorderState) session.recorder;
                        // Resumes only when a recorder exists and the paused flag is set, which is
                        // the same condition that isPaused reports. The state then moves back to
                        // RECORD.
                        if (state != null && state.recorder != null && state.paused.get()) {
                            final AudioRecorder recorder = state.recorder;
                            if (recorder != null) {
                                recorder.resume();
                            }
                            state.updateState(RecordAction.RECORD);
                        }
                    }

                    result.success(null);
                }
                catch (final Exception e) {
                    result.error("record", e.getMessage(), e.getCause());
                }
                break;

            case "isPaused": {
                final RecorderSession session = record.session;
                var isPaused = false;

                if (session != null) {
                    final var state = (RecorderState) session.recorder;
                    // A missing session, state or recorder all read as not paused.
                    isPaused = state != null && state.recorder != null && state.paused.get();
                }

                result.success(isPaused);
                break;
            }

            case "isRecording": {
                final RecorderSession session = record.session;
                var isRecording = false;

                if (session != null) {
                    final var state = (RecorderState) session.recorder;
                    isRecording = state != null && state.isRecording();
                }

                result.success(isRecording);
                break;
            }

            case "cancel":
                try {
                    final RecorderSession session = record.session;
                    if (session != null) {
                        final var state = (RecorderState) session.recorder;
                        if (state != null) {
                            // While recording, the cancelled flag is set before the recorder is
                            // stopped, so the stop can be told apart from a normal one. When not
                            // recording, any file already written at the configured path is
                            // deleted instead. Either way the reply is success.
                            if (state.isRecording()) {
                                state.cancelled = true;
                                final AudioRecorder recorder = state.recorder;
                                if (recorder != null) {
                                    recorder.stop();
                                }
                            }
                            else {
                                final String path = state.config.path;
                                if (path != null) {
                                    final var file = new File(path);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                            }
                        }
                    }

                    result.success(null);
                }
                catch (final Exception e) {
                    result.error("record", e.getMessage(), e.getCause());
                }
                break;

            case "getAmplitude": {
                final RecorderSession session = record.session;
                if (session == null) {
                    result.success(null);
                    break;
                }

                final var state = (RecorderState) session.recorder;
                // A missing state or amplitude source falls back to -160.0, and "max" is always
                // -160.0. For example, a source amplitude of -20.5 replies {current: -20.5, max:
                // -160.0}.
                final AmplitudeSource source = state != null ? state.amplitudeSource : null;
                final double value = source != null ? source.amplitude : -160.0;

                final var rmsList = new ArrayList<Double>();
                rmsList.add(value);
                rmsList.add(-160.0);

                final var rmsMap = new HashMap<String, Object>();
                rmsMap.put("current", rmsList.get(0));
                rmsMap.put("max", rmsList.get(1));

                result.success(rmsMap);
                break;
            }

            case "dispose":
                // Disposal removes the entry, so any later call with this id gets the not-created
                // error until "create" is called again.
                this.disposeRecorder(record, recorderId);
                result.success(null);
                break;

            default:
                result.notImplemented();
                break;
        }
    }
    
    /**
     * Creates an entry with the messenger taken from channelArgs and the current activity. put
     * replaces any entry already stored under the id.
     */
    public void createRecorder(final String recorderId) {
        final var record = new RecorderEntry(recorderId, (BinaryMessenger) this.channelArgs);
        final var activity = (Activity) this.activity;
        record.stateHandler.activity = activity;
        record.recordHandler.activity = activity;
        ((ConcurrentHashMap) this.recorders).put(recorderId, record);

        // The emptiness check comes before the add, so the receiver and the device callback are
        // registered only on the move from no entries to one. disposeRecorder undoes this when the
        // set becomes empty.
        final var monitor = (AudioDeviceMonitor) this.receiverHolder;
        if (monitor.entries.isEmpty()) {
            monitor.context.registerReceiver(monitor, monitor.filter);
            final var callback = new DeviceCallback(monitor);
            monitor.deviceCallback = callback;
            monitor.audioManager.registerAudioDeviceCallback(callback, null);
        }
        monitor.entries.add(record);
    }

    /**
     * Stops any session without a callback and ignores its failure. The finally clears the session
     * even when stop throws, so disposal always goes on to detach both sinks, remove the map entry
     * and release the monitor.
     */
    public void disposeRecorder(final RecorderEntry record,
                                final String recorderId) {
        final var monitor = (AudioDeviceMonitor) this.receiverHolder;

        try {
            final RecorderSession session = record.session;
            if (session != null) {
                session.stop(null);
            }
        }
        catch (final Exception e) {
            // nothing to do, just dispose the record.
        }
        finally {
            record.session = null;
        }

        // Each sink has its handler cleared before the reference is dropped, so nothing is
        // delivered to a disposed entry afterwards.
        final AudioSink stateSink = record.stateSink;
        if (stateSink != null) {
            stateSink.setHandler(null);
        }
        record.stateSink = null;

        final AudioSink recordSink = record.recordSink;
        if (recordSink != null) {
            recordSink.setHandler(null);
        }
        record.recordSink = null;

        ((ConcurrentHashMap) this.recorders).remove(recorderId);

        final AudioManager audioManager = monitor.audioManager;
        final HashSet entries = monitor.entries;
        entries.remove(record);
        // Once the last entry is gone, shared resources are released in reverse of createRecorder:
        // Bluetooth SCO is stopped if on, the device callback is unregistered and nulled, and the
        // receiver is unregistered.
        if (entries.isEmpty()) {
            if (audioManager.isBluetoothScoOn()) {
                audioManager.stopBluetoothSco();
            }
            final DeviceCallback callback = monitor.deviceCallback;
            if (callback != null) {
                audioManager.unregisterAudioDeviceCallback(callback);
                monitor.deviceCallback = null;
            }
            entries.clear();
            monitor.context.unregisterReceiver(monitor);
        }
    }

    /**
     * A device is chosen only if a "device" map is given and its "id" equals
     * String.valueOf(getId()) of a listed input. For example, "7" selects device 7, while an
     * Integer 7 matches nothing. Each non-matching pass resets device, so no match leaves it null.
     */
    public RecordConfig buildRecordConfig(final MethodCall call) {
        AudioDeviceInfo device = null;
        final var context = (Context) this.context;
        final var data = (Map) call.argument("device");

        if (data != null) {
            final ArrayList devices = AudioDevices.listInputDevices(context);
            final var it = devices.iterator();

            while (it.hasNext()) {
                device = (AudioDeviceInfo) it.next();
                if (Intrinsics.areEqual(String.valueOf(device.getId()), data.get("id"))) {
                    break;
                }

                device = null;
            }
        }

        final var path = (String) call.argument("path");
        final Object encoderArg = call.argument("encoder");
        // A missing argument takes its default: encoder "aacLc", 128000 bitRate, 44100 sampleRate,
        // 2 channels, and false for all three audio-processing flags. Numbers go through
        // Number.intValue, so a long or a double argument is accepted too.
        final var encoder = (String) (encoderArg == null ? "aacLc" : encoderArg);
        final Object bitRateArg = call.argument("bitRate");
        final var bitRate = ((Number) (bitRateArg == null ? Integer.valueOf(128000) : bitRateArg)).intValue();
        final Object sampleRateArg = call.argument("sampleRate");
        final var sampleRate = ((Number) (sampleRateArg == null ? Integer.valueOf(44100) : sampleRateArg)).intValue();
        final Object numChannelsArg = call.argument("numChannels");
        final var numChannels = ((Number) (numChannelsArg == null ? Integer.valueOf(2) : numChannelsArg)).intValue();
        final Object autoGainArg = call.argument("autoGain");
        final boolean autoGain = (Boolean) (autoGainArg == null ? Boolean.FALSE : autoGainArg);
        final Object echoCancelArg = call.argument("echoCancel");
        final boolean echoCancel = (Boolean) (echoCancelArg == null ? Boolean.FALSE : echoCancelArg);
        final Object noiseSuppressArg = call.argument("noiseSuppress");
        final boolean noiseSuppress = (Boolean) (noiseSuppressArg == null ? Boolean.FALSE : noiseSuppressArg);

        return new RecordConfig(
            path,
            encoder,
            bitRate,
            sampleRate,
            numChannels,
            device,
            autoGain,
            echoCancel,
            noiseSuppress
        );
    }

    /**
     * Maps a drawable resource id to a tint list, checking single ids first and then the id arrays
     * held in channelArgs, recorders and receiverHolder. It returns null for any id that nothing
     * matches.
     */
    public ColorStateList getIconTint(final Context context,
                                      final int drawableResId) {
        if (drawableResId == 2131165204) {
            return context.getColorStateList(2131034133);
        }
        if (drawableResId == 2131165250) {
            return context.getColorStateList(2131034136);
        }
        if (drawableResId == 2131165249) {
            final int[][] states = new int[3][];
            final int[] colors = new int[3];

            final ColorStateList thumbColor = ColorResources.getThemeAttrColorStateList(context, 2130903143);
            // When the theme's color state list is stateful, its own disabled and default colors
            // are used. Otherwise the disabled color is derived from the theme attribute color
            // instead.
            if (thumbColor != null && thumbColor.isStateful()) {
                // disabled state
                states[0] = ColorResources.DISABLED_STATE_SET;
                colors[0] = thumbColor.getColorForState(states[0], 0);

                // checked state
                states[1] = ColorResources.CHECKED_STATE_SET;
                colors[1] = ColorResources.getThemeAttrColor(context, 2130903136);

                // default state
                states[2] = ColorResources.EMPTY_STATE_SET;
                colors[2] = thumbColor.getDefaultColor();
            }
            else {
                // disabled state
                states[0] = ColorResources.DISABLED_STATE_SET;
                colors[0] = ColorResources.getDisabledThemeAttrColor(context, 2130903143);

                // checked state
                states[1] = ColorResources.CHECKED_STATE_SET;
                colors[1] = ColorResources.getThemeAttrColor(context, 2130903136);

                // default state
                states[2] = ColorResources.EMPTY_STATE_SET;
                colors[2] = ColorResources.getThemeAttrColor(context, 2130903143);
            }

            return new ColorStateList(states, colors);
        }
        if (drawableResId == 2131165192) {
            final int color = ColorResources.getThemeAttrColor(context, 2130903135);
            return createTintList(context, color);
        }
        if (drawableResId == 2131165186) {
            return createTintList(context, 0);
        }
        if (drawableResId == 2131165191) {
            final int color = ColorResources.getThemeAttrColor(context, 2130903133);
            return createTintList(context, color);
        }
        if (drawableResId == 2131165245 || drawableResId == 2131165246) {
            return context.getColorStateList(2131034135);
        }
        if (contains((int[]) channelArgs, drawableResId)) {
            return ColorResources.getThemeAttrColorStateList(context, 2130903138);
        }
        if (contains((int[]) recorders, drawableResId)) {
            return context.getColorStateList(2131034132);
        }
        if (contains((int[]) receiverHolder, drawableResId)) {
            return context.getColorStateList(2131034131);
        }
        if (drawableResId == 2131165242) {
            return context.getColorStateList(2131034134);
        }

        return null;
    }

    /**
     * The entries run in the order disabled, pressed, focused, default. ColorStateList picks the
     * first state set that matches, so the empty default set has to stay last or it would hide the
     * others. Pressed and focused both show the highlight color composited over baseColor.
     */
    public static ColorStateList createTintList(Context context, int baseColor) {
        int[] colors = new int[4];
        int highlightColor = ColorResources.getThemeAttrColor(context, 2130903137);
        colors[0] = ColorResources.getDisabledThemeAttrColor(context, 2130903135);
        int[][] states = new int[4][];
        states[0] = ColorResources.DISABLED_STATE_SET;
        states[1] = ColorResources.PRESSED_STATE_SET;
        colors[1] = ColorUtils.compositeColors(highlightColor, baseColor);
        states[2] = ColorResources.FOCUSED_STATE_SET;
        colors[2] = ColorUtils.compositeColors(highlightColor, baseColor);
        states[3] = ColorResources.EMPTY_STATE_SET;
        colors[3] = baseColor;

        return new ColorStateList(states, colors);
    }

    /** 判断指定{@code int}数组是否包含指定元素。 */
    public static boolean contains(int[] array, int element) {
        // Linear scan; an empty array gives false.
        for (final int data : array) {
            if (data == element) return true;
        }

        return false;
    }

    /**
     * Builds a three-layer progress drawable in which every layer is a dimenSize square bitmap. A
     * source drawable is reused only if it is already a BitmapDrawable of exactly that size;
     * otherwise it is drawn into a new ARGB_8888 bitmap.
     */
    public static LayerDrawable createProgressDrawable(ResourceManager resourceManager,
                                                       Context context, 
                                                       int dimenResourceId) {
        int dimenSize = context.getResources().getDimensionPixelSize(dimenResourceId);
        Drawable baseDrawable = resourceManager.getDrawable(context, 2131165247);
        Drawable progressDrawable = resourceManager.getDrawable(context, 2131165248);
        final BitmapDrawable baseBitmapDrawable;
        final BitmapDrawable progressBitmapDrawable;
        
        if (baseDrawable instanceof BitmapDrawable && baseDrawable.getIntrinsicWidth() == dimenSize && baseDrawable.getIntrinsicHeight() == dimenSize) {
            baseBitmapDrawable = (BitmapDrawable) baseDrawable;
            // The progress layer is a separate BitmapDrawable over the same bitmap, so giving it a
            // repeating tile mode leaves the background layer untouched.
            progressBitmapDrawable = new BitmapDrawable(baseBitmapDrawable.getBitmap());
        } else {
            var bmp = Bitmap.createBitmap(dimenSize, dimenSize, Bitmap.Config.ARGB_8888);
            Canvas bmpCanvas = new Canvas(bmp);
            baseDrawable.setBounds(0, 0, dimenSize, dimenSize);
            baseDrawable.draw(bmpCanvas);
            baseBitmapDrawable = new BitmapDrawable(bmp);
            progressBitmapDrawable = new BitmapDrawable(bmp);
        }

        // Horizontal repeat tiles the square bitmap across the full width of the progress layer.
        progressBitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
        final BitmapDrawable secondaryProgressBitmapDrawable;
        if (progressDrawable instanceof BitmapDrawable && progressDrawable.getIntrinsicWidth() == dimenSize && progressDrawable.getIntrinsicHeight() == dimenSize) {
            secondaryProgressBitmapDrawable = (BitmapDrawable) progressDrawable;
        } else {
            var bmp = Bitmap.createBitmap(dimenSize, dimenSize, Bitmap.Config.ARGB_8888);
            Canvas bmpCanvas = new Canvas(bmp);
            progressDrawable.setBounds(0, 0, dimenSize, dimenSize);
            progressDrawable.draw(bmpCanvas);
            secondaryProgressBitmapDrawable = new BitmapDrawable(bmp);
        }

        var drawable = new LayerDrawable(new Drawable[]{
                baseBitmapDrawable,
                secondaryProgressBitmapDrawable,
                progressBitmapDrawable
        });
        // The background, secondaryProgress and progress ids let a progress view find each layer
        // by role, in index order 0, 1, 2.
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.secondaryProgress);
        drawable.setId(2, android.R.id.progress);

        return drawable;
    }

    public static void applyTint(Drawable drawable, int tint, PorterDuff.Mode mode) {
        // mutate() gives this drawable its own state, so the color filter does not spread to other
        // drawables loaded from the same resource.
        final Drawable wrappedDrawable = drawable.mutate();

        if (mode == null) {
            mode = TintDefaults.DEFAULT_MODE;
        }

        final PorterDuffColorFilter filter;
        // The filter lookup is serialized on TintDefaults.class, so concurrent callers run it one
        // at a time.
        synchronized (TintDefaults.class) {
            filter = ResourceManager.getPorterDuffColorFilter(tint, mode);
        }
        wrappedDrawable.setColorFilter(filter);
    }

    /**
     * getAndSet(true) lets only the first call post a NetworkTask. Every later call finds the flag
     * already set and does nothing.
     */
    public void onNetworkAvailable(Network network, WifiNetworkCallback listener) {
        if (!((AtomicBoolean)this.permissionState).getAndSet(true)) {
            Dispatcher.post(new NetworkTask(this, (Messenger)this.channelArgs, network, listener));
            return;
        }
    }

    /**
     * Throws if "autoMetadata" has not been set.
     */
    public void putMetadata(String key, String value) {
        // recorders is read as the metadata map here. Each key is stored as a string, and a
        // repeated key overwrites the earlier value.
        if (!(((HashMap)this.recorders) != null)) {
            throw new IllegalStateException("Property \"autoMetadata\" has not been set");
        } else {
            ((HashMap)this.recorders).put(key, value);
        }
    }

    /**
     * Collects the name of every missing required property before failing, so one exception lists
     * them all. For example, with a null transport name and null eventMillis the message is
     * "Missing required properties: transportName eventMillis". receiverHolder is passed through
     * unchecked and may be null.
     */
    public Event build() {
        String missing;
        if ((String) this.permissionState == null) {
            missing = " transportName";
        } else {
            missing = "";
        }
        if ((EncodedPayload) this.channelArgs == null) {
            missing = missing.concat(" encodedPayload");
        }
        if ((Long) this.context == null) {
            missing = missing.concat(" eventMillis");
        }
        if ((Long) this.activity == null) {
            missing = missing.concat(" uptimeMillis");
        }
        if ((HashMap) this.recorders == null) {
            missing = missing.concat(" autoMetadata");
        }
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(missing));
        }
        return new Event(
            (String) this.permissionState,
            (Integer) this.receiverHolder,
            (EncodedPayload) this.channelArgs,
            (Long) this.context,
            (Long) this.activity,
            (HashMap) this.recorders
        );
    }

    /** 为给定的键值、ID 要求和输出前缀类型创建一个新的 {@link RecordMethodHandler}。 **/
    public static RecordMethodHandler create(
        String keyUrl, 
        com.google.crypto.tink.shaded.protobuf.ByteString value,
        KeyMaterialType parameters, 
        OutputPrefixType outputPrefixType, 
        Integer idRequirement
    ) throws GeneralSecurityException {
        // A RAW prefix type must come with a null idRequirement, and any other type must come with
        // a non-null one. For example, RAW with null passes and RAW with 5 throws.
        if (outputPrefixType == OutputPrefixType.RAW) {
            if (idRequirement != null) {
                throw new GeneralSecurityException(
                    "Keys with output prefix type raw should not have an id requirement.");
            }
        } else if (idRequirement == null) {
            throw new GeneralSecurityException(
                "Keys with output prefix type different from raw should have an id requirement.");
        }
        RecordMethodHandler result = new RecordMethodHandler();
        result.permissionState = keyUrl;
        // permissionState keeps the key URL as a string, and channelArgs holds its bytes as
        // returned by toBytesFromPrintableAscii.
        result.channelArgs = com.google.crypto.tink.internal.Util.toBytesFromPrintableAscii(keyUrl);
        result.context = value;
        result.activity = parameters;
        result.recorders = outputPrefixType;
        result.receiverHolder = idRequirement;
        return result;
    }

    /**
     * Read as PermissionState by hasPermission, as an AtomicBoolean one-shot flag by
     * onNetworkAvailable, and as a String by build. create stores the key URL here.
     */
    public Object permissionState;

    /**
     * Read as a BinaryMessenger by createRecorder, an int[] by getIconTint, a Messenger by
     * onNetworkAvailable and an EncodedPayload by build. create stores the key URL bytes here.
     */
    public Object channelArgs;

    /**
     * Read as an Android Context by listInputDevices and buildRecordConfig, and as a Long by
     * build. create stores the key value here.
     */
    public Object context;

    /**
     * Holds the Activity for setActivity and createRecorder, and is read as a Long by build.
     * create stores the key material type here.
     */
    public Object activity;

    /**
     * Read as the recorder map in onMethodCall and the recorder lifecycle methods, an int[] by
     * getIconTint, and a HashMap by putMetadata and build. create stores the output prefix type
     * here.
     */
    public Object recorders;

    /**
     * Read as the AudioDeviceMonitor by createRecorder and disposeRecorder, an int[] by
     * getIconTint, and an Integer by build. create stores the id requirement here.
     */
    public Object receiverHolder;

}
