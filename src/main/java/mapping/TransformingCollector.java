package mapping;

import flow.DataCollector;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Maps each value before it reaches downstream. Variant 0 turns a stored map into a read-only
 * copy; variant 1 turns a value (an edit field's text) into its String, null staying null.
 */
public final class TransformingCollector implements DataCollector {
    public final DataCollector downstream;
    public final int variant;

    public TransformingCollector(DataCollector downstream, int variant) {
        this.downstream = downstream;
        this.variant = variant;
    }

    @Override
    public Object emit(Object value, Continuation<? super Unit> continuation) {
        Object mapped = variant == 0
                ? Collections.unmodifiableMap(new LinkedHashMap<>((Map<?, ?>) value))
                : value == null ? null : value.toString();
        // The downstream emit is the last step, so it takes this call's continuation as its own.
        return downstream.emit(mapped, continuation);
    }
}
