package feature;

/**
 * A feature that a service client needs (Play services Feature); only the type is used, as the
 * element of the client keys that RequestTransmitter's service-call role keeps.
 */
public final class ClientArray {
}
