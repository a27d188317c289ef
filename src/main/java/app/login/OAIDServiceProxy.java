/*
 * Client-side binder proxy that registers and unregisters an OAID callback with a remote service.
 * Each call obtains two parcels and writes the interface token and the callback binder. It then
 * sends transaction 2 to register or 3 to unregister and rethrows any exception in the reply. Both
 * parcels are recycled in finally.
 */
package app.login;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class OAIDServiceProxy implements OAIDService {
	/**
	 * Binder of the remote service; both transactions go through it, and asBinder returns it.
	 */
	public IBinder remote;

	public void unregisterCallback(OAIDCallback callback) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.hihonor.cloudservice.oaid.IOAIDService");
			data.writeStrongBinder(callback == null ? null : callback);
			if (!this.remote.transact(3, data, reply, 0)) {
				int errorCode = OAIDConstants.errorCode;
			}
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	public void registerCallback(OAIDCallback callback) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.hihonor.cloudservice.oaid.IOAIDService");
			data.writeStrongBinder(callback == null ? null : callback);
			if (!this.remote.transact(2, data, reply, 0)) {
				int errorCode = OAIDConstants.errorCode;
			}
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
