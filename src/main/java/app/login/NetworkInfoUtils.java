package app.login;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Reads the SIM and network state. The first call with a Context also makes it the SDK's store
 * context (CryptoUtils.appContext) when none is set.
 */
public final class NetworkInfoUtils {
    private NetworkInfoUtils() {
    }

    /** Whether a usable SIM is present. */
    public static boolean isCellularAvailable(Context context) {
        CryptoUtils.setContext(context);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * 0 no network, 1 on mobile data, 2 on Wi-Fi with mobile data off (or no SIM), 3 on Wi-Fi with
     * mobile data on. The active network's type name is kept as "networkTypeByAPI".
     */
    @SuppressWarnings("deprecation")
    public static int getNetworkType(Context context, boolean cellular, Messenger messenger) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm == null ? null : cm.getActiveNetworkInfo();
        if (active == null || !active.isConnected()) {
            return 0;
        }
        messenger.putString("networkTypeByAPI", active.getTypeName());
        if (active.getType() != ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        boolean dataOn = false;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            dataOn = cellular && tm != null && tm.isDataEnabled();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return dataOn ? 3 : 2;
    }
}
