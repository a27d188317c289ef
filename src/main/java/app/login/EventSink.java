package app.login;

/**
 * Registering and removing use distinct argument types.
 */
public interface EventSink {
    void addListener(ListenerRegistration listener);
    void removeListener(ListenerRemoval listener);
}
