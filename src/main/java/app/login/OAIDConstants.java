package app.login;

/**
 * Codes of the OAID service calls.
 */
public final class OAIDConstants {
    /** What a call gives when the remote side does not know the transaction. */
    public static final int errorCode = -1;
}
