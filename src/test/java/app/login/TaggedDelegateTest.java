/*
 * Exercises TaggedDelegate, one class that wraps many unrelated targets and picks its behaviour
 * from the target's type together with an int kind passed beside it, which is 0 when built through
 * the delegate helper. Each test builds a real or lambda-backed target, calls the delegate method
 * for that role and checks the result against values traced by hand. Suspending calls are driven
 * to completion through runBlocking, and the sink collector records every emitted value in got.
 * Log output is read back from Robolectric's ShadowLog.
 */
package app.login;

import static android.view.ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT;
import static android.view.ContentInfo.SOURCE_CLIPBOARD;
import static app.login.TaggedDelegate.countBlocks;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputContentInfo;
import android.widget.EditText;

import activity.ActivityResultData;

import auth.AuthHelper;

import billing.PurchaseCallbackApi;

import channel.BinaryMessenger;

import cipher.CipherSource;

import events.EventStoreHelper;

import flow.DataCollector;
import flow.DataFlow;

import fragment.FragmentRegistry;
import fragment.HostCallback;
import fragment.LaunchedInfo;

import inject.ValueFactory;

import inputcontent.InputContentApi25;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.crypto.Cipher;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import purchase.PurchaseResult;

import recycler.ItemParams;
import recycler.ListLayout;

import runtime.ContextBundle;

import store.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class TaggedDelegateTest {
    Context context = RuntimeEnvironment.getApplication();
    List<Object> got = new ArrayList<>();
    /**
     * Collector that appends each emitted value to got and returns Unit at once, so emits never
     * suspend and got keeps them in emit order.
     */
    DataCollector sink = (value, continuation) -> {
        got.add(value);
        return Unit.INSTANCE;
    };

    /**
     * Runs a suspending block to completion on the calling thread, so assertions after it see
     * every value the block emitted.
     */
    static Object run(Function2<CoroutineScope, Continuation<? super Object>, Object> block) throws Exception {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
    }

    static TaggedDelegate delegate(Object target) {
        return new TaggedDelegate(target, 0);
    }

    /**
     * Joins every captured log message with newlines, letting a test check that two messages were
     * logged one right after the other.
     */
    static String logs() {
        return ShadowLog.getLogs().stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    @Test
    public void horizontalBounds() {
        // Minimal concrete ViewGroup whose onLayout places nothing, so child positions come only
        // from the explicit layout call below.
        ViewGroup parent = new ViewGroup(context) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            }
        };
        parent.setPadding(10, 0, 20, 0);
        View child = new View(context);
        ItemParams params = new ItemParams(200, 50);
        params.leftMargin = 4;
        params.rightMargin = 6;
        params.decorInsets.set(8, 0, 9, 0);
        parent.addView(child, params);
        parent.layout(0, 0, 400, 100);
        child.layout(100, 0, 300, 50);
        // Expected: parent start is the left padding 10 and parent end is 400 - 20 = 380. Child
        // start is 100 - margin 4 - decor inset 8 = 88, and child end is 300 + margin 6 + decor
        // inset 9 = 315.
        TaggedDelegate bounds = delegate(new ListLayout(parent));
        assertArrayEquals(new int[] {10, 380, 88, 315}, new int[] {bounds.getParentStart(), bounds.getParentEnd(),
                bounds.getChildStart(child), bounds.getChildEnd(child)});
        assertSame(child, bounds.getChildView(0));
    }

    @Test
    public void flowCollectByKind() throws Exception {
        // A mutable map, so the clear() failure later shows that the value emitted under kind 9 is
        // a read-only map rather than this one.
        Map<String, Integer> map = new HashMap<>(Map.of("a", 1));
        DataFlow upstream = (collector, continuation) -> collector.emit(map, continuation);
        run((scope, continuation) -> new TaggedDelegate(upstream, 9).collect(sink, continuation));
        EditText edit = new EditText(context);
        edit.setText("abc");
        // Kind 11 wraps an AuthHelper over the field and emits its current text.
        run((scope, continuation) -> new TaggedDelegate(new AuthHelper(edit), 11).collect(sink, continuation));
        assertEquals(asList(map, "abc"), got);
        assertThrows(UnsupportedOperationException.class, () -> ((Map) got.get(0)).clear());
        // kind 29: the block's collector is released even when the block throws
        DataCollector[] seen = new DataCollector[1];
        run((scope, continuation) -> new TaggedDelegate((collector, inner) -> {
            seen[0] = collector;
            return collector.emit("x", inner);
        }).collect(sink, continuation));
        assertEquals("x", got.get(2));
        // Same kind, but the block throws: the exception reaches the caller with its type
        // unchanged.
        assertThrows(IllegalArgumentException.class, () -> run((scope, continuation) -> new TaggedDelegate((collector, inner) -> {
            seen[0] = collector;
            throw new IllegalArgumentException();
        }).collect(sink, continuation)));
        // The collector kept from a block that has already ended must reject further emits.
        IllegalStateException late = assertThrows(IllegalStateException.class,
                () -> run((scope, continuation) -> seen[0].emit("y", continuation)));
        assertTrue(late.getMessage().contains("after"));
    }

    @Test
    public void preferenceStoreDelegates() throws Exception {
        DataFlow flow = (collector, continuation) -> Unit.INSTANCE;
        Object[] value = {"a"};
        // Store double whose updateData applies the transform to the held value and keeps the
        // result, so both the returned and the stored value can be checked.
        TaggedDelegate store = delegate(new PreferenceStore() {
            @Override
            public DataFlow getData() {
                return flow;
            }

            @Override
            public Object updateData(Function2 transform, Continuation continuation) {
                return value[0] = transform.invoke(value[0], continuation);
            }
        });
        assertSame(flow, store.getData());
        // The delegate passes the transform through: "a" + "b" gives "ab", which is both returned
        // and stored.
        assertEquals("ab", run((scope, continuation) -> store.updateData((current, inner) -> current + "b", continuation)));
        assertEquals("ab", value[0]);
    }

    @Test
    public void activityResultGoesToAskingFragment() {
        FragmentRegistry registry = new FragmentRegistry();
        List<String> results = new ArrayList<>();
        registry.fragmentStore.active.put("f1",
                (requestCode, resultCode, data) -> results.add(requestCode + "/" + resultCode + "/" + data.getAction()));
        // Two launches are queued in order; only f1 is registered as active.
        registry.launchedFragments.add(new LaunchedInfo("f1", 7));
        registry.launchedFragments.add(new LaunchedInfo("gone", 8));
        // Three deliveries: the first reaches f1 with request code 7, the second finds no fragment
        // for "gone", and the third finds the queue empty. The last two only log.
        for (int i = 0; i < 3; i++) {
            delegate(registry).deliverActivityResult(new ActivityResultData(-1, new Intent("x")));
        }
        assertEquals(asList("7/-1/x"), results);
        assertTrue(logs().contains("unknown Fragment gone\nNo Activities were started"));
    }

    @Test
    public void getValueByKind() {
        ValueFactory factory = () -> context;
        // Kind 17 yields a ContextBundle whose wall clock carries kind 18 and whose monotonic
        // clock carries kind 17.
        ContextBundle bundle = (ContextBundle) new TaggedDelegate(factory, 17).get();
        assertSame(context, bundle.context);
        assertEquals(18, bundle.wallClock.kind);
        assertEquals(17, bundle.monotonicClock.kind);
        // Kind 0 yields a database helper instead, with a fixed name and schema version 5.
        EventStoreHelper helper = (EventStoreHelper) delegate(factory).get();
        assertEquals("com.google.android.datatransport.events", helper.getDatabaseName());
        assertEquals(5, helper.getReadableDatabase().getVersion());
        helper.close();
    }

    @Test
    public void cipherDeriveKey() throws Exception {
        // getInstance returns a Cipher for the requested transformation name.
        assertEquals("AES", ((Cipher) delegate(new CipherSource(0)).getInstance("AES")).getAlgorithm());
    }

    @Test
    public void contentBuilderAndInputContent() {
        Uri content = Uri.parse("content://a/1");
        Uri link = Uri.parse("https://l");
        ClipData clip = ClipData.newPlainText("l", "t");
        // The two-argument form with a ClipData acts as a ContentInfo builder seeded with the clip
        // and source, and the setters fill in the rest before build.
        TaggedDelegate builder = new TaggedDelegate(clip, SOURCE_CLIPBOARD);
        Bundle extras = new Bundle();
        builder.setLinkUri(link);
        builder.setExtras(extras);
        builder.setFlags(FLAG_CONVERT_TO_PLAIN_TEXT);
        ContentInfo info = builder.build().source.unwrap();
        assertEquals(asList(clip, SOURCE_CLIPBOARD, FLAG_CONVERT_TO_PLAIN_TEXT, link, extras),
                asList(info.getClip(), info.getSource(), info.getFlags(), info.getLinkUri(), info.getExtras()));
        // The three-argument form wraps an InputContentInfo and takes kind 7.
        TaggedDelegate input = new TaggedDelegate(content, new ClipDescription("d", new String[] {"image/png"}), link);
        InputContentInfo inputInfo = ((InputContentApi25) input.target).info;
        assertEquals(asList(7, content, link, "image/png"), asList(input.kind, inputInfo.getContentUri(),
                inputInfo.getLinkUri(), inputInfo.getDescription().getMimeType(0)));
    }

    @Test
    public void purchasesUpdatedSentOnChannel() {
        BinaryMessenger messenger = new BinaryMessenger();
        String channel = "dev.flutter.pigeon.in_app_purchase_android.InAppPurchaseCallbackApi.onPurchasesUpdated";
        // Fake handler that records the encoded arguments and replies with a two-element list,
        // which the sender reads as an error code and message.
        messenger.setMessageHandler(channel, (call, reply) -> {
            got.add(call.arguments);
            reply.success(asList("E", "bad"));
        });
        delegate(new PurchaseCallbackApi(messenger)).notifyPurchasesUpdated(new PurchaseResult(0, "ok"), asList("p1"));
        // Arguments arrive as a one-element list holding the result, encoded as [code, message],
        // and the purchase list.
        assertEquals(asList(asList(asList(asList(0, "ok"), asList("p1")))), got);
        assertTrue(logs().contains("onPurchaseUpdated failed: E: bad"));
    }

    @Test
    public void executePendingTransactionsRunsQueuedOnes() {
        HostCallback host = new HostCallback();
        // The first transaction queues a second one while it runs, and both must run within the
        // one executePendingTransactions call.
        host.manager.pendingTransactions.add(() -> {
            got.add(1);
            host.manager.pendingTransactions.add(() -> got.add(2));
        });
        delegate(host).executePendingTransactions();
        assertEquals(asList(1, 2), got);
    }

    @Test
    public void blockCount() {
        // Expected counts for three input pairs; even the all-zero pair yields one block.
        assertArrayEquals(new int[] {2, 4, 1}, new int[] {countBlocks(5, 2), countBlocks(3, 0), countBlocks(0, 0)});
    }

    @Test
    public void beansToJson() throws Exception {
        StackTraceEvent event = new StackTraceEvent();
        event.event = new JSONObject();
        event.setExceptionStackTrace(new JSONArray("[1]"));
        // Keys come out in field order: event first, then the stack trace array.
        assertEquals("{\"event\":{},\"exceptionStackTrace\":[1]}", event.toJson().toString());
    }
}
