package billing;

import android.util.Log;

/**
 * The plugin's callback for the outcome of a message sent to the Dart side: null for success, else
 * the error. Kind 2 (purchases updated), the only kind, only logs a failure.
 */
public final class ReplyFunction {
    public ReplyFunction(int kind) {
    }

    public void invoke(Throwable error) {
        if (error != null) {
            Log.e("IN_APP_PURCHASE", "onPurchaseUpdated failed: " + error.getMessage());
        }
    }
}
