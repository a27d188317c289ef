/*
 * Callback that receives a result as code, message and JSON data.
 */
package app.login;

import org.json.JSONObject;

public interface ResultListener {
	void onResult(String code, String msg, JSONObject data);
}
