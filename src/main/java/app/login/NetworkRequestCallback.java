package app.login;

import android.net.ConnectivityManager;
import android.net.Network;

/**
 * The callback of the cellular network request: keeps the network in the scheduler and passes
 * the events to the switch callback.
 */
public final class NetworkRequestCallback extends ConnectivityManager.NetworkCallback {
    public final RetryScheduler scheduler;
    public final NetworkSwitchCallback switchCallback;

    public NetworkRequestCallback(RetryScheduler scheduler, NetworkSwitchCallback switchCallback) {
        this.scheduler = scheduler;
        this.switchCallback = switchCallback;
    }

    @Override
    public void onAvailable(Network network) {
        scheduler.network = network;
        switchCallback.onAvailable(network);
    }

    @Override
    public void onLost(Network network) {
        if (network.equals(scheduler.network)) {
            scheduler.network = null;
        }
    }

    @Override
    public void onUnavailable() {
        if (scheduler.networkCallback == this) {
            scheduler.networkCallback = null;
        }
        switchCallback.onUnavailable();
    }
}
