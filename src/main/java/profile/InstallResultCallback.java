package profile;

/** Hears how installing an app's startup profile went. */
public interface InstallResultCallback {
    /** The profile shipped compressed. */
    void logCompressed();

    /** A result code (1 installed ... 11 skip file deleted); for failures 6 to 8 data is the Throwable or null. */
    void reportResult(int code, Object data);
}
