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
        ServerConfig c = new ServerConfig();
        if (json != null) {
            c.host = json.optString("config_host", c.host);
            c.logHost = json.optString("log_host", c.logHost);
            c.logCloseInterval = json.optLong("suspend_log_interval", c.logCloseInterval);
            c.maxLogFailTimes = json.optInt("max_failed_log_times", c.maxLogFailTimes);
        }
        return c;
    }

    public ServerConfig copy() throws CloneNotSupportedException {
        return (ServerConfig) clone();
    }
}
