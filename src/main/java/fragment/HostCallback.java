package fragment;

/**
 * The host of fragments; manager holds them.
 */
public final class HostCallback {
    public final FragmentRegistry manager = new FragmentRegistry();
}
