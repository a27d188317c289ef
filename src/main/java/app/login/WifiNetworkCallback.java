/*
 * Reports each newly available network to a listener, but only if the ConnectivityManager held in
 * holder.target shows that it has cellular transport. Otherwise, or if the check throws, the
 * listener receives null.
 */
package app.login;

import android.net.ConnectivityManager;
import android.net.Network;

import app.recorder.RecordMethodHandler;

public final class WifiNetworkCallback extends ConnectivityManager.NetworkCallback {
    public final RecordMethodHandler listener;
    public final WrapperHolder holder;

    public WifiNetworkCallback(final WrapperHolder holder, final RecordMethodHandler listener) {
        this.holder = holder;
        this.listener = listener;
    }

    @Override
    public final void onAvailable(Network network) {
        final RecordMethodHandler listener = this.listener;
        try {
            // transport 0 is the cellular transport
            if (((ConnectivityManager) (this.holder.target))
                    .getNetworkCapabilities(network)
                    .hasTransport(0)) {
                listener.onNetworkAvailable(network, this);
            } else {
                Logger.warn("WifiNetworkUtils", "切换失败，未开启数据网络");
                listener.onNetworkAvailable(null, this);
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
            listener.onNetworkAvailable(null, this);
        }
    }
}
