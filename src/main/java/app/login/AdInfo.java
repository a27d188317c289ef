package app.login;

/**
 * The fields stay null and false until a reader fills them.
 */
public final class AdInfo {
    /**
     * The advertising ID.
     */
    public String advertisingId;

    /**
     * Whether user has explicitly opted out of ad tracking.
     */
    public boolean limitAdTrackingEnabled;
}
