package auth;

/**
 * The sign-in gateway's settings: the APN named in code -2 failures, and the secret whose first 16
 * characters are the AES IV and next 16 the AES key of the result data.
 */
public final class AuthConfig {
    public static volatile String apn;
    public static volatile String secretKey = "";

    public static String getSecretKey() {
        return secretKey;
    }
}
