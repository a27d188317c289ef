package state;

/** What a data store's cache holds: its version orders data states, newer replacing older. */
public abstract class StoreState {
    public final int version;

    protected StoreState(int version) {
        this.version = version;
    }
}
