/*
 * Drives the recorder method channel of MainActivity end to end under Robolectric, sending calls
 * through its BinaryMessenger and collecting replies and event-channel messages in Reply lists.
 * setUp installs a shadow microphone that returns constant samples, builds the activity, makes a
 * temporary directory and creates recorder "a". Most tests then start, pause, stop, cancel or
 * dispose that recorder. Recording runs on its own thread and posts results to the main looper, so
 * any test that waits for a stop reply or for state events goes through waitFor, which idles that
 * looper. Written files are checked by reading their WAV header fields or leading bytes.
 */
package app.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.os.Looper;
import android.util.SparseIntArray;

import channel.BinaryMessenger;
import channel.MethodResult;

import com.ixtelin.yunkaobian.MainActivity;

import events.EventEmitter;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RecorderChannelTest {
    static final String CH = "com.ixtelin.yunkaobian/recorder";
    static final String MIC = "android.permission.RECORD_AUDIO";
    /**
     * Error text a call gets when its recorderId names no live recorder; Reply stores errors as
     * "error: " plus the message.
     */
    static final String NONE = "error: Recorder has not yet been created or has already been disposed.";

    /** What a call or an event channel hears: values, "error: message" or "notImplemented". */
    static final class Reply extends ArrayList<Object> implements MethodResult, EventEmitter {
        public void success(Object result) { add(result); }
        public void error(String code, String message, Object details) { add("error: " + message); }
        public void notImplemented() { add("notImplemented"); }
        /**
         * Events arrive through success, so a state listener collects the integer states; send
         * records only the event name.
         */
        public void send(String name, Object arguments, Object callback) { add(name); }
    }

    Application app = RuntimeEnvironment.getApplication();
    MainActivity activity;
    BinaryMessenger messenger;
    File dir;

    @Before
    public void setUp() throws Exception {
        // A microphone taking 20 ms per read that hears samples of half full scale (-6 dBFS).
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // The 20 ms sleep paces each read; an interrupt ends the read with 0 bytes instead
                // of throwing.
                try { Thread.sleep(20); } catch (InterruptedException e) { return 0; }
                // Each 16-bit little-endian sample has low byte 0 and high byte 0x40, which is
                // 0x4000 = 16384, half of 32767; an odd trailing byte is left untouched because
                // the loop needs a full pair.
                for (int i = offset; i + 1 < offset + size; i += 2) { data[i] = 0; data[i + 1] = 0x40; }
                return size;
            }
        });
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        messenger = activity.getMessenger();
        // Each test writes its recordings into a fresh temporary directory, addressed through
        // path().
        dir = Files.createTempDirectory("rec").toFile();
        // Every test starts with recorder "a" already created; a test that needs another id
        // creates it itself.
        call("create", "a");
    }

    Reply call(String method, String id, Object... args) {
        Map<Object, Object> map = new HashMap<>();
        map.put("recorderId", id);
        // Extra arguments are read as key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the missing value.
        for (int i = 0; i < args.length; i += 2) map.put(args[i], args[i + 1]);
        Reply reply = new Reply();
        messenger.invokeMethod(CH, method, map, reply);
        return reply;
    }

    Object value(String method, String id, Object... args) {
        Reply reply = call(method, id, args);
        // Meant for calls that answer synchronously: exactly one reply must already be present
        // when invokeMethod returns.
        assertEquals(1, reply.size());
        return reply.get(0);
    }

    Reply listen(String kind, String id) {
        Reply events = new Reply();
        messenger.listen(CH + "/" + kind + "/" + id, events);
        return events;
    }

    String path(String name) {
        return new File(dir, name).getPath();
    }

    static int dataSize(String path) {
        try {
            // Offset 40 of the 44-byte canonical WAV header holds the data chunk size; it stays 0
            // until the recording is finalised, and any read failure, such as a missing or short
            // file, also yields 0.
            return ByteBuffer.wrap(Files.readAllBytes(new File(path).toPath())).order(ByteOrder.LITTLE_ENDIAN).getInt(40);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Idles the main looper, which the recording thread posts to, until done (at most 5 s). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 10 ms give the five-second limit; each round idles the main looper so that
        // replies and events posted from the recording thread get delivered.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked again after the loop so that a timeout fails the test instead of returning
        // silently.
        assertTrue(done.getAsBoolean());
    }

    static Object await(Reply reply) throws InterruptedException {
        // Stop answers only after the recording thread finishes, so its reply is awaited rather
        // than read at once.
        waitFor(() -> !reply.isEmpty());
        assertEquals(1, reply.size());
        return reply.get(0);
    }

    /** Makes the device's one encoder an AAC encoder of that MIME type with those profiles. */
    static void addAacEncoder(String mime, CodecProfileLevel... profiles) {
        // The encoder advertises 44.1 kHz stereo at the given MIME type; callers vary the MIME
        // case and the profile list.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("aac").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createAudioFormat(mime, 44100, 2)).setProfileLevels(profiles)
                        .build()).build());
    }

    List<Object> recordingPaused() {
        return Arrays.asList(value("isRecording", "a"), value("isPaused", "a"));
    }

    @Test
    public void createNeedsAnIdAndOtherCallsACreatedRecorder() {
        Reply missing = new Reply();
        messenger.invokeMethod(CH, "create", new HashMap<>(), missing);
        // A map without recorderId and one with an empty id both get the missing-parameter error.
        assertEquals(Arrays.asList("error: Call missing mandatory parameter recorderId."), missing);
        assertEquals("error: Call missing mandatory parameter recorderId.", value("create", ""));
        assertEquals(null, value("create", "b"));
        assertEquals(false, value("isRecording", "b"));
        // The recorder lookup runs before method dispatch: an unknown method on an uncreated id
        // gets NONE, while on a created id it gets notImplemented.
        assertEquals(NONE, value("isRecording", "never"));
        assertEquals(NONE, value("unknown", "never"));
        assertEquals("notImplemented", value("unknown", "b"));
    }

    @Test
    public void hasPermissionAnswersGrantedDeniedAndAfterTheRequest() throws Exception {
        shadowOf(app).grantPermissions(MIC);
        assertEquals(true, value("hasPermission", "a"));
        shadowOf(app).denyPermissions(MIC);
        // Once denied, the call asks the activity for RECORD_AUDIO with request code 1001 and
        // holds the reply until a result for that code arrives.
        Reply asked = call("hasPermission", "a");
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(MIC, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // A result under request code 1101 belongs to a different request and must leave the
        // pending reply untouched.
        activity.onRequestPermissionsResult(1101, new String[] {MIC}, new int[] {0});
        assertTrue(asked.isEmpty());
        activity.onRequestPermissionsResult(1001, new String[] {MIC}, new int[] {0});
        assertEquals(Arrays.asList(true), asked);
        // A fresh activity and recorder are needed because this activity has already had its
        // request; a denied grant result (-1) then answers false.
        setUp(); // an activity takes one request at a time
        Reply denied = call("hasPermission", "a");
        activity.onRequestPermissionsResult(1001, new String[] {MIC}, new int[] {-1});
        assertEquals(Arrays.asList(false), denied);
    }

    @Test
    public void isEncoderSupportedFollowsTheDeviceEncoders() {
        addAacEncoder("AUDIO/MP4A-LATM");
        // The uppercase MIME with no listed profiles is still expected to support aacHe, while
        // opus and mp3 have no encoder here; wav needs no device encoder at all.
        assertEquals(true, value("isEncoderSupported", "a", "encoder", "aacHe"));
        assertEquals(false, value("isEncoderSupported", "a", "encoder", "opus"));
        assertEquals(true, value("isEncoderSupported", "a", "encoder", "wav"));
        assertEquals(false, value("isEncoderSupported", "a", "encoder", "mp3"));
    }

    @Test
    public void listInputDevicesLabelsMicrophonesWithTypeNames() {
        // The port stores internal device types, so each public type is mapped through the
        // platform table before being written into the built device's port by reflection.
        SparseIntArray inputs = ReflectionHelpers.getStaticField(AudioDeviceInfo.class, "EXT_TO_INT_INPUT_DEVICE_MAPPING");
        List<AudioDeviceInfo> devices = new ArrayList<>();
        for (int type : new int[] {15, 7, 18, 3}) {
            AudioDeviceInfo device = AudioDeviceInfoBuilder.newBuilder().build();
            Object port = ReflectionHelpers.getField(device, "mPort");
            ReflectionHelpers.setField(port, "mType", inputs.get(type));
            ReflectionHelpers.setField(port, "mRole", 1);
            ReflectionHelpers.setField(port, "mName", "Mic" + type);
            ReflectionHelpers.setField(port, "mAddress", "@" + type);
            devices.add(device);
        }
        shadowOf(activity.getSystemService(AudioManager.class)).setInputDevices(devices);
        List<String> labels = new ArrayList<>();
        for (Object device : (List) value("listInputDevices", "a")) {
            assertEquals("0", ((Map) device).get("id"));
            labels.add((String) ((Map) device).get("label"));
        }
        // Three of the four devices appear, each labelled with its name, then a type name and its
        // address in parentheses; the type-18 device is left out of the list.
        assertEquals(Arrays.asList("Mic15 (built-in microphone, @15)", "Mic7 (Bluetooth telephony SCO, @7)",
                "Mic3 (wired headset, @3)"), labels);
    }

    @Test
    public void startWritesAWavFileAndStopAnswersItsPath() throws Exception {
        Reply states = listen("events", "a");
        String path = path("a.wav");
        // A first recording to b.wav is still running when the next start arrives.
        call("start", "a", "path", path("b.wav"), "encoder", "wav");
        // a start while recording ends that recording first; two stops both hear the path
        assertEquals(null, value("start", "a", "path", path, "encoder", "wav", "sampleRate", 16000, "numChannels", 1));
        // Leaves time for about ten 20 ms reads to reach the file before stopping.
        Thread.sleep(200);
        // Both stops, the first still pending when the second is sent, answer the path of the
        // recording that was ended.
        Reply first = call("stop", "a");
        assertEquals(path, await(call("stop", "a")));
        assertEquals(Arrays.asList(path), first);
        byte[] wav = Files.readAllBytes(new File(path).toPath());
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4));
        // The RIFF size is the file length minus the 8-byte RIFF header; with mono 16 kHz 16-bit
        // audio the byte rate is 16000 × 1 × 2 = 32000.
        assertEquals(wav.length - 8, header.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8));
        assertEquals(1, header.getShort(22));
        assertEquals(16000, header.getInt(24));
        assertEquals(32000, header.getInt(28));
        assertEquals("data", new String(wav, 36, 4));
        assertEquals(wav.length - 44, dataSize(path));
        // Byte 45 is the high byte of the first sample, the 0x40 that the microphone produces.
        assertEquals(0x40, wav[45]);
        // States 1, 2, 1, 2: the first recording starts and is ended by the second start, which
        // then runs until the stop.
        waitFor(() -> states.equals(Arrays.asList(1, 2, 1, 2)));
    }

    @Test
    public void startWithAacLcWritesTheEncodedAudioThroughTheMuxer() throws Exception {
        CodecProfileLevel lc = new CodecProfileLevel();
        lc.profile = CodecProfileLevel.AACObjectLC;
        addAacEncoder("audio/mp4a-latm", lc);
        String path = path("a.m4a");
        assertEquals(null, value("start", "a", "path", path, "encoder", "aacLc"));
        Thread.sleep(200);
        assertEquals(path, await(call("stop", "a")));
        byte[] audio = Files.readAllBytes(new File(path).toPath());
        assertTrue(audio.length > 0);
        // The shadow codec and muxer are expected to carry the microphone bytes into the file, so
        // byte 1 is the 0x40 sample byte.
        assertEquals(0x40, audio[1]);
    }

    @Test
    public void startStreamSendsTheAudioAsChunks() throws Exception {
        Reply chunks = listen("eventsRecord", "a");
        // Streaming takes no path: chunks of raw 16-bit mono PCM go to the eventsRecord channel,
        // and stop answers null.
        assertEquals(null, value("startStream", "a", "encoder", "pcm16bits", "numChannels", 1));
        waitFor(() -> !chunks.isEmpty());
        assertEquals(null, await(call("stop", "a")));
        assertEquals(0x40, ((byte[]) chunks.get(0))[1]);
    }

    @Test
    public void pauseAndResumeSwitchTheStates() throws Exception {
        Reply states = listen("events", "a");
        // Pausing a recorder that is not recording answers null without error.
        assertEquals(null, value("pause", "a"));
        call("start", "a", "path", path("p.wav"), "encoder", "wav");
        assertEquals(Arrays.asList(true, false), recordingPaused());
        assertEquals(null, value("pause", "a"));
        assertEquals(Arrays.asList(true, true), recordingPaused());
        assertEquals(null, value("resume", "a"));
        assertEquals(Arrays.asList(true, false), recordingPaused());
        await(call("stop", "a"));
        assertEquals(Arrays.asList(false, false), recordingPaused());
        // The state sequence 1, 0, 1, 2 follows start, pause, resume and stop.
        waitFor(() -> states.equals(Arrays.asList(1, 0, 1, 2)));
    }

    @Test
    public void getAmplitudeAnswersCurrentAndMax() throws Exception {
        // Before any recording there is no amplitude, so the answer is null.
        assertEquals(null, value("getAmplitude", "a"));
        call("start", "a", "path", path("g.wav"), "encoder", "wav");
        // -160.0 is the reading before any samples; the loop waits until a measured value appears.
        waitFor(() -> -160.0 != (Double) ((Map) value("getAmplitude", "a")).get("current"));
        Map amplitude = (Map) value("getAmplitude", "a");
        // A 16384 sample against a full scale of 32767 gives 20·log10(0.50002) ≈ -6.02 dB.
        assertEquals(20 * Math.log10(16384 / 32767.0), (Double) amplitude.get("current"), 1e-9);
        assertEquals(-160.0, amplitude.get("max"));
        await(call("stop", "a"));
    }

    @Test
    public void cancelDeletesTheFile() throws Exception {
        Reply states = listen("events", "a");
        File file = new File(path("c.wav"));
        call("start", "a", "path", file.getPath(), "encoder", "wav");
        // Waits until audio beyond the 44-byte header has been written, so that cancel interrupts
        // a live recording.
        waitFor(() -> file.length() > 44);
        assertEquals(null, value("cancel", "a"));
        // Cancel ends the recording the way stop does (states 1, 2) and then deletes the file.
        waitFor(() -> states.equals(Arrays.asList(1, 2)));
        assertFalse(file.exists());
        call("start", "a", "path", file.getPath(), "encoder", "wav");
        await(call("stop", "a"));
        assertTrue(file.exists());
        // Cancel also deletes the file of a recording that was already stopped.
        assertEquals(null, value("cancel", "a"));
        assertFalse(file.exists());
    }

    @Test
    public void disposeReleasesTheRecorderAndTheLastOneTheReceiver() throws Exception {
        call("create", "b");
        // Recorders a and b share one registered broadcast receiver.
        assertEquals(1, shadowOf(app).getRegisteredReceivers().size());
        call("start", "a", "path", path("d.wav"), "encoder", "wav");
        waitFor(() -> new File(path("d.wav")).length() > 44);
        assertEquals(null, value("dispose", "a"));
        // Disposing a recorder that is recording finishes the file, so its header data size
        // becomes non-zero, and removes the recorder.
        waitFor(() -> dataSize(path("d.wav")) > 0); // the recording was finished
        assertEquals(NONE, value("isRecording", "a"));
        assertEquals(1, shadowOf(app).getRegisteredReceivers().size());
        assertEquals(null, value("dispose", "b"));
        // Only disposing the last recorder unregisters the receiver.
        assertEquals(0, shadowOf(app).getRegisteredReceivers().size());
    }
}
