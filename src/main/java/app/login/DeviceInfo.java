package app.login;

import android.os.Build;

/**
 * The device as the sign-in SDK reports it. dualSim says whether the device has two SIM slots;
 * WrapperHolder.readDefaultSubscription counts them before it reads it.
 */
public final class DeviceInfo {
    public static String brand = Build.BRAND;
    public static String model = Build.MODEL;
    public static String osVersion = Build.VERSION.RELEASE;
    public static boolean dualSim;
}
