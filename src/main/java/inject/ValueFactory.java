package inject;

/** Provides a value each time it is asked, such as a Context or a name taken from one. */
public interface ValueFactory {
    Object get();
}
