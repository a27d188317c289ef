package fragment;

import android.content.Intent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The fragments of a host: those added (by who), the launches waiting for a result (newest last),
 * and transactions waiting to run.
 */
public final class FragmentRegistry {
    /**
     * A fragment that receives the result of an activity it launched.
     */
    public interface ResultFragment {
        void onResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * The added fragments by who.
     */
    public static final class Store {
        public final HashMap<String, ResultFragment> active = new HashMap<>();

        public ResultFragment findByWho(String who) {
            return active.get(who);
        }
    }

    public final ArrayDeque<LaunchedInfo> launchedFragments = new ArrayDeque<>();
    public final Store fragmentStore = new Store();
    public final ArrayList<Runnable> pendingTransactions = new ArrayList<>();

    /**
     * Runs the queued transactions in order, including those they queue, until none is left.
     */
    public void runPendingTransactions() {
        while (!pendingTransactions.isEmpty()) {
            pendingTransactions.remove(0).run();
        }
    }
}
