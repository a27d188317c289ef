package result;

import app.login.RequestTransmitter;

/**
 * A task's outcome (the Play services Task): done and result are set once under lock, and
 * listenerQueue is the queue of completion listeners (RequestTransmitter's callback-queue role)
 * drained after.
 */
public final class ResultHolder {
    public final Object lock = new Object();
    public boolean done;
    public Object result;
    public final RequestTransmitter listenerQueue = new RequestTransmitter();

    /** Checks, before the outcome is set, that the task is not complete yet. */
    public void checkNotComplete() {
        if (done) {
            throw new IllegalStateException("Task is already complete");
        }
    }
}
