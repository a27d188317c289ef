package app.login;

import static app.login.TaggedDelegate.countBlocks;
import static android.view.ContentInfo.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.content.*;
import android.media.*;
import android.net.Uri;
import android.os.Bundle;
import android.view.*;
import android.widget.*;
import activity.ActivityResultData;
import auth.AuthHelper;
import billing.PurchaseCallbackApi;
import channel.BinaryMessenger;
import cipher.CipherSource;
import flow.*;
import fragment.*;
import inputcontent.InputContentApi25;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.*;
import javax.crypto.Cipher;
import kotlin.Unit;
import kotlin.coroutines.*;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.*;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;
import recycler.*;
import runtime.ContextBundle;
import store.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class TaggedDelegateTest {
    Context ctx = RuntimeEnvironment.getApplication();
    List<Object> got = new ArrayList<>();
    DataCollector sink = (v, k) -> { got.add(v); return Unit.INSTANCE; };

    static Object run(Function2<CoroutineScope, Continuation<? super Object>, Object> f) throws Exception {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, f);
    }

    static TaggedDelegate td(Object t) { return new TaggedDelegate(t, 0); }

    String logs() { StringBuilder b = new StringBuilder(); ShadowLog.getLogs().forEach(l -> b.append(l.msg).append('\n')); return b.toString(); }

    @Test public void muxerWritesSamplesToFile() throws Exception {
        var f = File.createTempFile("mux", ".mp4");
        var m = new TaggedDelegate(f.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        int t = m.addTrack(MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1));
        m.start(); var info = new MediaCodec.BufferInfo(); info.set(0, 5, 0, 0);
        m.writeSampleData(t, ByteBuffer.wrap(new byte[5]), info);
        m.stop(); m.release();
        assertEquals(5, f.length());
    }

    @Test public void horizontalBounds() {
        var p = new ViewGroup(ctx) { protected void onLayout(boolean ch, int l, int t, int r, int b) { } };
        p.setPadding(10, 0, 20, 0); View c = new View(ctx);
        var lp = new ItemParams(200, 50);
        lp.leftMargin = 4; lp.rightMargin = 6; lp.decorInsets.set(8, 0, 9, 0);
        p.addView(c, lp);
        p.layout(0, 0, 400, 100); c.layout(100, 0, 300, 50);
        var b = td(new ListLayout(p));
        assertArrayEquals(new int[]{10, 380, 88, 315}, new int[]{b.getChildCount(), b.getAvailableCount(), b.getLeftInset(c), b.getRightInset(c)});
        assertSame(c, b.getChildView(0));
    }

    @Test public void flowCollectByKind() throws Exception {
        var m = new HashMap<>(Collections.singletonMap("a", 1));
        DataFlow up = (c, k) -> c.emit(m, k);
        run((s, k) -> new TaggedDelegate(up, 9).collect(sink, k));
        var e = new EditText(ctx); e.setText("abc");
        run((s, k) -> new TaggedDelegate(new AuthHelper(e), 11).collect(sink, k));
        assertEquals(asList(m, "abc"), got);
        try { ((Map) got.get(0)).clear(); fail(); } catch (UnsupportedOperationException ok) { }
        // kind 29: the block's collector is released even when the block throws
        DataCollector[] seen = new DataCollector[1];
        run((s, k) -> new TaggedDelegate((c, k2) -> { seen[0] = c; return c.emit("x", k2); }).collect(sink, k));
        assertEquals("x", got.get(2));
        try { run((s, k) -> new TaggedDelegate((c, k2) -> { seen[0] = c; throw new IllegalArgumentException(); }).collect(sink, k)); fail(); } catch (IllegalArgumentException ok) { }
        try { run((s, k) -> seen[0].emit("y", k)); fail(); } catch (IllegalStateException ok) { assertTrue(ok.getMessage().contains("after")); }
    }

    @Test public void preferenceStoreDelegates() throws Exception {
        DataFlow flow = (c, k) -> Unit.INSTANCE;
        Object[] v = {"a"}; TaggedDelegate d = td(new PreferenceStore() {
            public DataFlow getData() { return flow; }
            public Object updateData(Function2 t, Continuation k) { return v[0] = t.invoke(v[0], k); }
        });
        assertSame(flow, d.getData()); assertEquals("ab", run((s, k) -> d.updateData((x, k2) -> x + "b", k)));
        assertEquals("ab", v[0]);
    }

    @Test public void activityResultGoesToAskingFragment() {
        var r = new FragmentRegistry();
        var res = new ArrayList<>();
        r.fragmentStore.active.put("f1", (rq, rc, data) -> res.add(rq + "/" + rc + "/" + data.getAction()));
        r.launchedFragments.add(new LaunchedInfo("f1", 7)); r.launchedFragments.add(new LaunchedInfo("gone", 8));
        for (int i = 0; i < 3; i++) td(r).deliverActivityResult(new ActivityResultData(-1, new Intent("x")));
        assertEquals(asList("7/-1/x"), res);
        assertTrue(logs().contains("unknown Fragment gone\nNo Activities were started"));
    }

    @Test public void getValueByKind() {
        inject.ValueFactory f = () -> ctx;
        var b = (ContextBundle) new TaggedDelegate(f, 17).get();
        assertSame(ctx, b.context); assertEquals(18, b.wallClock.kind); assertEquals(17, b.monotonicClock.kind);
        var h = (events.EventStoreHelper) td(f).get();
        assertEquals("com.google.android.datatransport.events", h.getDatabaseName());
        assertEquals(5, h.getReadableDatabase().getVersion()); h.close();
    }

    @Test public void cipherDeriveKey() throws Exception {
        assertEquals("AES", ((Cipher) td(new CipherSource(0)).deriveKey("AES")).getAlgorithm());
    }

    @Test public void contentBuilderAndInputContent() {
        Uri u = Uri.parse("content://a/1"), link = Uri.parse("https://l");
        var clip = ClipData.newPlainText("l", "t");
        var b = new TaggedDelegate(clip, SOURCE_CLIPBOARD);
        Bundle ex = new Bundle(); b.setContentUri(link); b.setExtras(ex); b.setFlags(FLAG_CONVERT_TO_PLAIN_TEXT);
        var i = b.build().source.unwrap();
        assertEquals(asList(clip, SOURCE_CLIPBOARD, FLAG_CONVERT_TO_PLAIN_TEXT, link, ex),
                asList(i.getClip(), i.getSource(), i.getFlags(), i.getLinkUri(), i.getExtras()));
        var in = new TaggedDelegate(u, new ClipDescription("d", new String[]{"image/png"}), link);
        var info = ((InputContentApi25) in.target).info;
        assertEquals(asList(7, u, link, "image/png"), asList(in.kind, info.getContentUri(), info.getLinkUri(), info.getDescription().getMimeType(0)));
    }

    @Test public void purchasesUpdatedSentOnChannel() {
        var m = new BinaryMessenger();
        String ch = "dev.flutter.pigeon.in_app_purchase_android.InAppPurchaseCallbackApi.onPurchasesUpdated";
        m.setMessageHandler(ch, (call, r) -> { got.add(call.arguments); r.success(asList("E", "bad")); });
        td(new PurchaseCallbackApi(m)).notifyPurchasesUpdated(new purchase.PurchaseResult(0, "ok"), asList("p1"));
        assertEquals(asList(asList(asList(asList(0, "ok"), asList("p1")))), got);
        assertTrue(logs().contains("onPurchaseUpdated failed: E: bad"));
    }

    @Test public void executePendingTransactionsRunsQueuedOnes() {
        var h = new HostCallback();
        h.manager.pendingTransactions.add(() -> { got.add(1); h.manager.pendingTransactions.add(() -> got.add(2)); });
        td(h).executePendingTransactions();
        assertEquals(asList(1, 2), got);
    }

    @Test public void blockCount() {
        assertArrayEquals(new int[]{2, 4, 1}, new int[]{countBlocks(5, 2), countBlocks(3, 0), countBlocks(0, 0)});
    }

    @Test public void beansToJson() throws Exception {
        assertEquals("{}", new ConstantPayload("t").toJson().toString());
        var e = new StackTraceEvent();
        e.event = new JSONObject(); e.setExceptionStackTrace(new JSONArray("[1]"));
        assertEquals("{\"event\":{},\"exceptionStackTrace\":[1]}", e.toJson().toString());
    }
}
