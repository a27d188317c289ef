package service;

import android.os.IInterface;

import client.ServiceClient;

/**
 * A client bound to a Play services service (BaseGmsClient). Under the lock, connectState is the
 * connect state (1 disconnected, 2 and 3 connecting, 4 connected, 5 disconnecting) and service the
 * bound service.
 */
public class ConnectedClient implements ServiceClient {
    public final Object lock = new Object();
    public int connectState = 1;
    public IInterface service;

    /** Whether the client is connected. */
    public boolean isConnected() {
        synchronized (lock) {
            return connectState == 4;
        }
    }
}
