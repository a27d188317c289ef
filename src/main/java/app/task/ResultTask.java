package app.task;

/** A deferred piece of work; the value it returns is not read. */
public interface ResultTask {
    Object invoke();
}
