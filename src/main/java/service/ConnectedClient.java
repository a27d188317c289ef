package service;

import android.os.IInterface;

import client.ServiceClient;

/**
 * A client bound to a Play services service (BaseGmsClient). Under the lock f, m is the connect
 * state (1 disconnected, 2 and 3 connecting, 4 connected, 5 disconnecting) and j the bound service.
 */
public class ConnectedClient implements ServiceClient {
    public final Object f = new Object();
    public int m = 1;
    public IInterface j;

    /** Whether the client is connected. */
    public boolean a() {
        synchronized (f) {
            return m == 4;
        }
    }
}
