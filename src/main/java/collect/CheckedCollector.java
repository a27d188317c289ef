package collect;

import flow.DataCollector;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Job;

/**
 * Passes emitted values to the collector while checking that they come from the collecting
 * coroutine (same job and dispatcher) and that the collection has not been released.
 */
public final class CheckedCollector implements DataCollector {
    public final DataCollector collector;
    public final CoroutineContext collectContext;
    private volatile boolean released;

    public CheckedCollector(DataCollector collector, CoroutineContext collectContext) {
        this.collector = collector;
        this.collectContext = collectContext;
    }

    @Override
    public Object emit(Object value, Continuation<? super Unit> continuation) {
        if (released) {
            throw new IllegalStateException("Flow collector used after its collection ended");
        }
        CoroutineContext context = continuation.getContext();
        if (context.get(Job.Key) != collectContext.get(Job.Key)
                || context.get(ContinuationInterceptor.Key) != collectContext.get(ContinuationInterceptor.Key)) {
            throw new IllegalStateException("Flow invariant is violated: emission from another coroutine or dispatcher is not allowed");
        }
        return collector.emit(value, continuation);
    }

    /**
     * Ends the collection: later emits fail.
     */
    public void release() {
        released = true;
    }
}
