package auth;

/**
 * The sign-in request state; current is the request in progress (null when none).
 */
public final class AuthState {
    public static volatile AuthState current;
}
