package parcel;

public final class ParcelConstants {
    /** The flags a request is written with: 0, as it is a call's argument and not its return value. */
    public static int flags = 0;
}
