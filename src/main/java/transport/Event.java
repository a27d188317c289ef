package transport;

import java.util.Map;

/** An event ready to be sent on a transport: its properties as the builder collected them. code may be null. */
public final class Event {
    public final String transportName;
    public final Integer code;
    public final EncodedPayload encodedPayload;
    public final long eventMillis;
    public final long uptimeMillis;
    public final Map<String, String> autoMetadata;

    public Event(String transportName, Integer code, EncodedPayload encodedPayload, long eventMillis,
                 long uptimeMillis, Map<String, String> autoMetadata) {
        this.transportName = transportName;
        this.code = code;
        this.encodedPayload = encodedPayload;
        this.eventMillis = eventMillis;
        this.uptimeMillis = uptimeMillis;
        this.autoMetadata = autoMetadata;
    }
}
