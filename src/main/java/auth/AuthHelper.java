package auth;

import android.widget.EditText;

import flow.DataCollector;
import flow.DataFlow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import util.RequestIds;

/**
 * Helper of the sign-in page's edit field. As a flow it emits the field's current text (null
 * without a field); generateSeq makes the seq ids of the sign-in results.
 */
public final class AuthHelper implements DataFlow {
    public final EditText editText;

    public AuthHelper(EditText editText) {
        this.editText = editText;
    }

    @Override
    public Object collect(DataCollector collector, Continuation<? super Unit> continuation) {
        return collector.emit(editText == null ? null : editText.getText(), continuation);
    }

    /**
     * A new seq id (32 hex characters).
     */
    public static String generateSeq() {
        return RequestIds.newSeq();
    }
}
