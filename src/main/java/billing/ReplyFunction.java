package billing;

import android.util.Log;

/**
 * The plugin's callback for the outcome of a message sent to the Dart side: null for success, else
 * the error. Kind 2 (purchases updated) only logs a failure.
 */
public final class ReplyFunction {
    public final int kind;

    public ReplyFunction(int kind) {
        this.kind = kind;
    }

    public void invoke(Throwable error) {
        if (error != null) {
            Log.e("IN_APP_PURCHASE", "onPurchaseUpdated failed: " + error.getMessage());
        }
    }
}
