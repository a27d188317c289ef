package task;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

import result.ResultHolder;

/**
 * A completion listener waiting in a task's queue, with the executor it is run on; it is called
 * under lock.
 */
public final class CallbackTask {
    public final Object lock = new Object();
    public final Executor executor;
    public final Consumer<ResultHolder> listener;

    public CallbackTask(Executor executor, Consumer<ResultHolder> listener) {
        this.executor = executor;
        this.listener = listener;
    }
}
