/*
 * Wraps a fixed string as a Logger whose text never changes after construction and whose JSON form
 * is always a fresh empty object.
 */
package app.login;

import org.json.JSONObject;

public final class ConstantPayload extends Logger {

    public final String text;
    public ConstantPayload(String s) {
        this.text = s;
    }
    @Override
    public final String getText() {
        return text;
    }

    @Override
    public final JSONObject toJson() {
        return new JSONObject();
    }
}
