package state;

/** Nothing has been read yet. */
public final class Uninitialized extends StoreState {
    public static final Uninitialized INSTANCE = new Uninitialized();

    private Uninitialized() {
        super(Integer.MAX_VALUE);
    }
}
