package app.login;

import android.os.Build;

/**
 * The device as the sign-in SDK reports it. dualSim says whether the device has two SIM slots; it
 * is false until something that counts the slots sets it.
 */
public final class DeviceInfo {
    public static String brand = Build.BRAND;
    public static String model = Build.MODEL;
    public static String osVersion = Build.VERSION.RELEASE;
    public static boolean dualSim;
}
