package fragment;

/**
 * A launch for a result: the fragment that asked (its who) and its request code.
 */
public final class LaunchedInfo {
    public final String who;
    public final int requestCode;

    public LaunchedInfo(String who, int requestCode) {
        this.who = who;
        this.requestCode = requestCode;
    }
}
