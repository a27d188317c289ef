package purchase;

/**
 * The outcome of a billing call: its response code (0 is OK) and a debug message.
 */
public final class PurchaseResult {
    public final int responseCode;
    public final String debugMessage;

    public PurchaseResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }
}
