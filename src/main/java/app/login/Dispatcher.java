/*
 * Runs posted tasks on one shared cached pool; any Throwable a task throws is caught and printed,
 * so it never escapes into the pool thread.
 */
package app.login;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background runner: tasks run on a pool thread, never on the main thread.
 */
public final class Dispatcher {
    /**
     * Daemon threads do not keep the process alive, and an idle thread is reused before a new one
     * is started.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Dispatcher");
        thread.setDaemon(true);
        return thread;
    });

    public static void post(final Runnable task) {
        POOL.execute(() -> {
            try {
                task.run();
            } catch (Throwable failure) {
                failure.printStackTrace();
                if (task instanceof BaseTask && ((BaseTask) task).messenger != null) {
                    ((BaseTask) task).messenger.getLogReport().exceptions.add(failure);
                }
            }
        });
    }
}
