package task;

import result.ResultHolder;

/**
 * The completion side of a service call's task (TaskCompletionSource): the call sets its holder.
 */
public final class ClientCallback {
    public final ResultHolder holder = new ResultHolder();
}
