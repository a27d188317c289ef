/*
 * Runs on the scheduler's handler and undoes a network switch.
 */
package app.login;

/**
 * Posted after a send over a switched network: releases the requested cellular network.
 */
public final class SwitchTimeoutTask implements Runnable {
    public final RetryScheduler scheduler;

    public SwitchTimeoutTask(RetryScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        NetworkRequestCallback callback = scheduler.networkCallback;
        // The fields are cleared first, so the next request finds nothing to reuse and asks for a
        // new network even if unregistering throws.
        scheduler.networkCallback = null;
        scheduler.network = null;
        if (callback != null && scheduler.connectivityManager != null) {
            try {
                // The platform throws for a callback that is not registered, so that case is
                // caught.
                scheduler.connectivityManager.unregisterNetworkCallback(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
