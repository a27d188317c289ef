package app.login;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The values of one login or transmit call (strings, numbers, the current ServerConfig under
 * "current_config") and its log report, whose exception list collects every failure of the call.
 * Safe to use from several threads; a null value removes the key.
 */
public final class Messenger {
    public final Map<String, Object> params = new ConcurrentHashMap<>();
    private final LogReport logReport = new LogReport();

    private void put(String key, Object value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    public String getString(String key, String def) {
        Object value = params.get(key);
        return value instanceof String ? (String) value : def;
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public int getInt(String key, int def) {
        Object value = params.get(key);
        return value instanceof Integer ? (Integer) value : def;
    }

    /** The value comes first. */
    public void putInt(int value, String key) {
        put(key, value);
    }

    public long getLong(String key) {
        Object value = params.get(key);
        return value instanceof Long ? (Long) value : 0L;
    }

    public void putLong(String key, long value) {
        put(key, value);
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(params.get(key));
    }

    /** The config stored for this call, else the SDK's current one. Never null. */
    public ServerConfig getServerConfig() {
        Object config = params.get("current_config");
        return config instanceof ServerConfig ? (ServerConfig) config : (ServerConfig) LoginCore.getInstance().second;
    }

    public LogReport getLogReport() {
        return logReport;
    }
}
