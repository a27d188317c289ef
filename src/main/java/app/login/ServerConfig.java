package app.login;

import org.json.JSONObject;

/**
 * The SDK's remote configuration: the config and log hosts (host[:port], used as https://host/...)
 * and the log throttling limits.
 */
public final class ServerConfig implements Cloneable {
    public String host = "config2.cmpassport.com";
    public String logHost = "log2.cmpassport.com:9443";
    /** How long (ms) log upload stays closed after maxLogFailTimes failures. */
    public long logCloseInterval = 24 * 60 * 60 * 1000L;
    public int maxLogFailTimes = 3;

    /** The defaults, with each value the JSON holds taken over. */
    public static ServerConfig fromJson(JSONObject json) {
        ServerConfig config = new ServerConfig();
        if (json != null) {
            config.host = json.optString("config_host", config.host);
            config.logHost = json.optString("log_host", config.logHost);
            config.logCloseInterval = json.optLong("suspend_log_interval", config.logCloseInterval);
            config.maxLogFailTimes = json.optInt("max_failed_log_times", config.maxLogFailTimes);
        }
        return config;
    }

    public ServerConfig copy() throws CloneNotSupportedException {
        return (ServerConfig) clone();
    }
}
