package app.login;

import static org.junit.Assert.*;

import android.os.*;
import androidx.lifecycle.m_2;
import androidx.lifecycle.u_2;
import common.ServiceRequest;
import java.util.*;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import result.ResultHolder;
import savedstate.*;
import service.*;
import task.*;

@RunWith(RobolectricTestRunner.class)
public class TransmitterRolesTest {
    static final String KEY = "androidx.lifecycle.BundlableSavedStateRegistry.key";
    List<String> log = new ArrayList<>();

    static void fails(Class<? extends Throwable> type, String msg, ThrowingRunnable r) {
        assertEquals(msg, assertThrows(type, r).getMessage());
    }

    static Bundle bundle(String v) {
        Bundle b = new Bundle();
        b.putString("v", v);
        return b;
    }

    @Test public void toMultiMapOneValuePerKey() throws Exception {
        JSONObject j = new JSONObject().put("a", "x").put("n", 1);
        assertEquals(Map.of("a", List.of("x"), "n", List.of("1")), RequestTransmitter.toMultiMap(j));
        assertEquals(Map.of(), RequestTransmitter.toMultiMap(null));
    }

    @Test public void savedStateAttachRestoreSave() {
        u_2 lc = new u_2();
        RequestTransmitter rt = new RequestTransmitter(() -> lc);
        lc.c = m_2.CREATED;
        fails(IllegalStateException.class, "Restarter must be created only during owner's initialization stage", rt::performAttach2);
        lc.c = m_2.INITIALIZED;
        Bundle saved = new Bundle(), parts = new Bundle();
        parts.putBundle("old", bundle("a"));
        parts.putBundle("p", bundle("stale"));
        saved.putBundle(KEY, parts);
        rt.performRestore2(saved);
        assertEquals(2, lc.observers.size());
        fails(IllegalStateException.class, "SavedStateRegistry was already attached.", rt::performAttach2);
        fails(IllegalStateException.class, "SavedStateRegistry was already restored.", () -> rt.performRestore2(null));
        lc.c = m_2.STARTED;
        fails(IllegalStateException.class, "performRestore cannot be called when owner is STARTED", () -> rt.performRestore2(null));
        ((SavedStateRegistryImpl) rt.state).providers.entries.add(Map.entry("p", (SavedStateProvider) () -> bundle("new")));
        Bundle out = new Bundle();
        rt.performSave(out);
        Bundle o = out.getBundle(KEY);
        assertEquals(Set.of("old", "p"), o.keySet());
        assertEquals("a", o.getBundle("old").getString("v"));
        assertEquals("new", o.getBundle("p").getString("v"));
        Bundle none = new Bundle();
        new RequestTransmitter(() -> lc).performSave(none);
        assertTrue(none.isEmpty());
    }

    @Test public void invokeServiceSendsOneWayAndCompletes() {
        Bundle data = bundle("req");
        RequestTransmitter rt = new RequestTransmitter(new TaggedDelegate(new WrapperHolder(new ServiceRequest(data), 0), 0), null);
        Binder remote = new Binder() {
            @Override protected boolean onTransact(int code, Parcel d, Parcel reply, int flags) {
                d.enforceInterface("svc");
                log.add(code + " " + flags + " " + d.readInt() + " " + d.readBundle().getString("v") + " " + reply);
                return true;
            }
        };
        ConnectedClient c = new ConnectedClient();
        ClientCallback cb = new ClientCallback();
        c.m = 5;
        assertThrows(DeadObjectException.class, () -> rt.invokeService(c, cb));
        c.m = 1;
        fails(IllegalStateException.class, "Not connected. Call connect() and wait for onConnected() to be called.", () -> rt.invokeService(c, cb));
        c.m = 4;
        fails(NullPointerException.class, "Client is connected but service is null", () -> rt.invokeService(c, cb));
        c.j = new ServiceStub(remote, "svc");
        cb.holder.owner.state = new ArrayDeque<>(List.of(new CallbackTask(Runnable::run, h -> log.add("done " + h.done + " " + h.result))));
        rt.invokeService(c, cb);
        assertEquals(List.of("1 1 1 req null", "done true null"), log);
        fails(IllegalStateException.class, "Task is already complete", () -> rt.invokeService(c, cb));
    }

    @Test public void drainQueueRunsEachTaskOnceOnItsExecutor() {
        ResultHolder h = new ResultHolder();
        RequestTransmitter q = h.owner;
        q.drainQueue(h);
        ArrayDeque<CallbackTask> queue = new ArrayDeque<>();
        queue.add(new CallbackTask(r -> { log.add("x"); r.run(); }, rh -> { q.drainQueue(rh); log.add("a"); }));
        queue.add(new CallbackTask(r -> { log.add("y"); r.run(); }, rh -> log.add("b" + (rh == h))));
        q.state = queue;
        q.drainQueue(h);
        assertEquals(List.of("x", "a", "y", "btrue"), log);
        queue.add(new CallbackTask(Runnable::run, rh -> log.add("c")));
        q.drainQueue(h);
        assertEquals("c", log.get(4));
        assertEquals(5, log.size());
    }
}
