package app.login;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The Honor OAID service ("com.hihonor.cloudservice.oaid.IOAIDService"): a registered callback
 * hears the advertising id, an unregistered one the limit-tracking flag.
 */
public interface OAIDService extends IInterface {
    void registerCallback(OAIDCallback callback) throws RemoteException;

    void unregisterCallback(OAIDCallback callback) throws RemoteException;
}
