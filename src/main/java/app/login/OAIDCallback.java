/*
 * Binder object that the OAID service calls back into. The incoming parcel is unpacked into the
 * shared AdInfo, and the done latch is counted down, so a thread blocked on done can read info
 * afterwards. Transactions other than the first go to Binder's default handling.
 */
package app.login;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.CountDownLatch;

/**
 * The callback the OAID service answers: its onResult(int retCode, Bundle) call (transaction 1)
 * fills info with "oa_id_flag" (the id) or "oa_id_limit_state" (limit tracking), whichever the
 * bundle holds, then counts done down.
 */
public final class OAIDCallback extends Binder implements IInterface {
    public static final String DESCRIPTOR = "com.hihonor.cloudservice.oaid.IOAIDCallBack";
    public final AdInfo info;
    public final CountDownLatch done;

    public OAIDCallback(AdInfo info, CountDownLatch done) {
        this.info = info;
        this.done = done;
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        // Rejects a parcel written for another interface token before any field is read.
        data.enforceInterface(DESCRIPTOR);
        // The int ahead of the bundle is the call's retCode, read only to move past it.
        data.readInt();
        // The parcel holds a nonzero marker when a Bundle follows and zero for a null one.
        Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
        if (bundle != null && bundle.containsKey("oa_id_flag")) {
            info.advertisingId = bundle.getString("oa_id_flag");
        }
        if (bundle != null && bundle.containsKey("oa_id_limit_state")) {
            info.limitAdTrackingEnabled = bundle.getBoolean("oa_id_limit_state");
        }
        // Counts down after info is filled, even when the bundle is null or holds neither key, so
        // a waiter is never left blocked.
        done.countDown();
        if (reply != null) {
            reply.writeNoException();
        }
        return true;
    }
}
