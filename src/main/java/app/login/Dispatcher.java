package app.login;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background runner: tasks run on a pool thread, never on the main thread.
 */
public final class Dispatcher {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Dispatcher");
        t.setDaemon(true);
        return t;
    });

    public static void post(final Runnable task) {
        POOL.execute(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                t.printStackTrace();
                if (task instanceof BaseTask && ((BaseTask) task).messenger != null) {
                    ((BaseTask) task).messenger.getLogReport().exceptions.add(t);
                }
            }
        });
    }
}
