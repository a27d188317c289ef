package service;

import android.os.IBinder;
import android.os.IInterface;

/**
 * The proxy of a bound service: calls go to remote, each parcel headed by descriptor.
 */
public class ServiceStub implements IInterface {
    public final IBinder remote;
    public final String descriptor;

    public ServiceStub(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return remote;
    }
}
