package app.login;

import org.json.JSONObject;

/**
 * The SDK's config loader ("UmcConfigHandle"): WorkerTask kind 1 fetches uniConfig unless loading is
 * set, TaggedDelegate(state, 2) applies a "103000" reply, then config is reloaded from the store.
 */
public final class ConfigState {
    public volatile boolean loading;
    /** The current ServerConfig. */
    public Object config;
    /** A TaggedHolder whose extra mirrors config, or null. */
    public Object holder;

    public ConfigState(Object holder) {
        this.holder = holder;
        this.config = loadConfig();
    }

    /** The config stored by applyConfig ("sdk_config" in the preference store), else the defaults. */
    public Object loadConfig() {
        String stored = CryptoUtils.getString("sdk_config");
        try {
            return ServerConfig.fromJson(stored.isEmpty() ? null : new JSONObject(stored));
        } catch (Exception e) {
            return new ServerConfig();
        }
    }

    /** Stores the reply's config object ("data", or the reply itself when it has none). */
    public static void applyConfig(ConfigState state, JSONObject json) {
        if (json == null) {
            return;
        }
        JSONObject data = json.optJSONObject("data");
        CryptoUtils.putString("sdk_config", (data != null ? data : json).toString());
    }
}
