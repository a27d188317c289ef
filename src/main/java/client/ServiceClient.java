package client;

/**
 * A client of a Play services API, as a service call receives it; the call casts it to the
 * connected client it is.
 */
public interface ServiceClient {
}
