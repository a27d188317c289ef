package translate;

import billing.PurchasesResponse;

import purchase.PurchaseResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Turns billing values into the messages sent to the Dart side.
 */
public final class BillingTranslator {
    /** [responseCode, debugMessage]. */
    public static List<Object> toResultMessage(PurchaseResult result) {
        return Arrays.asList(result.responseCode, result.debugMessage);
    }

    /** The purchases in order; none (null) is an empty list. */
    public static List<Object> toPurchaseMessages(List<?> purchases) {
        return purchases == null ? new ArrayList<>() : new ArrayList<>(purchases);
    }

    /** The arguments of the update call: the response alone. */
    public static List<Object> toMessageList(PurchasesResponse response) {
        return Collections.singletonList(response);
    }
}
