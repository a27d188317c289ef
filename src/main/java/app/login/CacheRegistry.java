/*
 * Holds two static, untyped concurrent maps that any code in the process can share; the first
 * starts with capacity 16.
 */
package app.login;

import java.util.concurrent.ConcurrentHashMap;

public abstract class CacheRegistry {
    public static final ConcurrentHashMap ongoingRequests = new ConcurrentHashMap<>(16);
    public static final ConcurrentHashMap results = new ConcurrentHashMap<>();
}
