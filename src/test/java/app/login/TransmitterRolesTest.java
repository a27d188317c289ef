/*
 * Tests RequestTransmitter in three roles: as a saved-state registry bound to a lifecycle, as a
 * sender of one-way binder calls to a connected service, and as a queue of callback tasks drained
 * against a result holder. It also tests the static JSON-to-multimap conversion. Error cases are
 * checked by exact exception type and message through fails, and side effects are recorded as
 * strings in log for order-sensitive assertions.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Parcel;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;

import common.ServiceRequest;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import result.ResultHolder;

import savedstate.SavedStateProvider;
import savedstate.SavedStateRegistryImpl;

import service.ConnectedClient;
import service.ServiceStub;

import task.CallbackTask;
import task.ClientCallback;

@RunWith(RobolectricTestRunner.class)
public class TransmitterRolesTest {
    /**
     * Bundle key under which performSave writes, and performRestore reads, the nested bundle of
     * per-provider states.
     */
    static final String KEY = "androidx.lifecycle.BundlableSavedStateRegistry.key";
    List<String> log = new ArrayList<>();

    /**
     * Asserts that the runnable throws the given type with exactly this message.
     */
    static void fails(Class<? extends Throwable> type, String message, ThrowingRunnable runnable) {
        assertEquals(message, assertThrows(type, runnable).getMessage());
    }

    /** A lifecycle whose state the test sets; it keeps the observers added to it. */
    static final class TestLifecycle extends Lifecycle {
        Lifecycle.State state = Lifecycle.State.INITIALIZED;
        final List<LifecycleObserver> observers = new ArrayList<>();

        @Override
        public void addObserver(LifecycleObserver observer) {
            observers.add(observer);
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public Lifecycle.State getCurrentState() {
            return state;
        }
    }

    /**
     * One-entry bundle under key "v", used to tell saved states apart.
     */
    static Bundle bundle(String value) {
        Bundle bundle = new Bundle();
        bundle.putString("v", value);
        return bundle;
    }

    @Test
    public void toMultiMapOneValuePerKey() throws Exception {
        JSONObject json = new JSONObject().put("a", "x").put("n", 1);
        // Each key maps to a one-element list holding its value as a string, so the int 1 becomes
        // "1". A null input gives an empty map.
        assertEquals(Map.of("a", List.of("x"), "n", List.of("1")), RequestTransmitter.toMultiMap(json));
        assertEquals(Map.of(), RequestTransmitter.toMultiMap(null));
    }

    @Test
    public void savedStateAttachRestoreSave() {
        TestLifecycle lifecycle = new TestLifecycle();
        // Owner supplier that returns the test lifecycle, whose state each step below sets by
        // hand.
        RequestTransmitter transmitter = new RequestTransmitter(() -> lifecycle);
        lifecycle.state = Lifecycle.State.CREATED;
        // Attaching is allowed only while the owner is INITIALIZED.
        fails(IllegalStateException.class, "Restarter must be created only during owner's initialization stage", transmitter::performAttach);
        lifecycle.state = Lifecycle.State.INITIALIZED;
        Bundle saved = new Bundle();
        Bundle parts = new Bundle();
        parts.putBundle("old", bundle("a"));
        parts.putBundle("p", bundle("stale"));
        saved.putBundle(KEY, parts);
        // Restoring while INITIALIZED also attaches, which is why the explicit attach below fails;
        // the lifecycle ends up with two observers.
        transmitter.performRestore(saved);
        assertEquals(2, lifecycle.observers.size());
        fails(IllegalStateException.class, "SavedStateRegistry was already attached.", transmitter::performAttach);
        fails(IllegalStateException.class, "SavedStateRegistry was already restored.", () -> transmitter.performRestore(null));
        lifecycle.state = Lifecycle.State.STARTED;
        // With the owner STARTED, the lifecycle check fails first, ahead of the already-restored
        // check that fails above.
        fails(IllegalStateException.class, "performRestore cannot be called when owner is STARTED", () -> transmitter.performRestore(null));
        ((SavedStateRegistryImpl) transmitter.state).providers.entries.add(Map.entry("p", (SavedStateProvider) () -> bundle("new")));
        Bundle output = new Bundle();
        // Saving merges the restored parts with the live providers: "old" is kept as restored,
        // while provider "p" replaces its stale restored bundle.
        transmitter.performSave(output);
        Bundle written = output.getBundle(KEY);
        assertEquals(Set.of("old", "p"), written.keySet());
        assertEquals("a", written.getBundle("old").getString("v"));
        assertEquals("new", written.getBundle("p").getString("v"));
        Bundle none = new Bundle();
        // With nothing restored and no providers, save writes nothing, not even an empty bundle
        // under KEY.
        new RequestTransmitter(() -> lifecycle).performSave(none);
        assertTrue(none.isEmpty());
    }

    @Test
    public void invokeServiceSendsOneWayAndCompletes() {
        Bundle request = bundle("req");
        RequestTransmitter transmitter = new RequestTransmitter(new TaggedDelegate(new WrapperHolder(new ServiceRequest(request), 0), 0), null);
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("svc");
                log.add(code + " " + flags + " " + data.readInt() + " " + data.readBundle().getString("v") + " " + reply);
                return true;
            }
        };
        ConnectedClient client = new ConnectedClient();
        ClientCallback callback = new ClientCallback();
        // Connection states are tried in turn: 5 fails as a dead object, 1 as not yet connected,
        // and 4 as connected but with no service.
        client.connectState = 5;
        assertThrows(DeadObjectException.class, () -> transmitter.invokeService(client, callback));
        client.connectState = 1;
        fails(IllegalStateException.class, "Not connected. Call connect() and wait for onConnected() to be called.",
                () -> transmitter.invokeService(client, callback));
        client.connectState = 4;
        fails(NullPointerException.class, "Client is connected but service is null", () -> transmitter.invokeService(client, callback));
        client.service = new ServiceStub(remote, "svc");
        // One pending callback that runs inline and logs whether the task finished and what its
        // result is.
        callback.holder.listenerQueue.state = new ArrayDeque<>(List.of(new CallbackTask(Runnable::run,
                holder -> log.add("done " + holder.done + " " + holder.result))));
        transmitter.invokeService(client, callback);
        // The call is sent with code 1 and flag 1 (one-way), a leading int 1 and the request
        // bundle, with no reply parcel. The callback then sees the task done with a null result.
        assertEquals(List.of("1 1 1 req null", "done true null"), log);
        // The task can complete only once, so a second call fails.
        fails(IllegalStateException.class, "Task is already complete", () -> transmitter.invokeService(client, callback));
    }

    @Test
    public void drainQueueRunsEachTaskOnceOnItsExecutor() {
        ResultHolder holder = new ResultHolder();
        RequestTransmitter transmitter = holder.listenerQueue;
        // With nothing queued, draining does nothing.
        transmitter.drainQueue(holder);
        ArrayDeque<CallbackTask> queue = new ArrayDeque<>();
        // This task's callback drains again from inside the drain. "a" still comes before "y", so
        // the nested call does not run the second task early.
        queue.add(new CallbackTask(task -> {
            log.add("x");
            task.run();
        }, resultHolder -> {
            transmitter.drainQueue(resultHolder);
            log.add("a");
        }));
        queue.add(new CallbackTask(task -> {
            log.add("y");
            task.run();
        }, resultHolder -> log.add("b" + (resultHolder == holder))));
        transmitter.state = queue;
        transmitter.drainQueue(holder);
        assertEquals(List.of("x", "a", "y", "btrue"), log);
        // Tasks that have already run were removed, so draining again runs only the new task,
        // once, for five entries in all.
        queue.add(new CallbackTask(Runnable::run, resultHolder -> log.add("c")));
        transmitter.drainQueue(holder);
        assertEquals("c", log.get(4));
        assertEquals(5, log.size());
    }
}
