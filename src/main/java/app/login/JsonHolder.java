/*
 * Mutable holder for one JSON object, read as the uploaded log body.
 */
package app.login;

import org.json.JSONObject;

public final class JsonHolder {
    public JSONObject json;
}
