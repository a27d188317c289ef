package app.login;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.os.IBinder;
import android.util.Base64;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * SDK utilities: key hashing, signer digest, local IP lists, the "ssoconfigs" preference store
 * (keys stored as md5(key)), the scrip cache key, and the interface-trace writers. Also the base of
 * the OAID providers.
 */
public abstract class CryptoUtils {
    /** Application context of the preference store; the app's start or the first SDK entry handed a Context sets it. */
    public static Context appContext;
    /** IV of the scrip cache key; readScripKey() loads it with the key. */
    public static byte[] scripIv;

    public abstract String getOaid();

    /** Makes the application of context the store's context when none is set. */
    public static void setContext(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
    }

    private static SharedPreferences prefs() {
        return appContext.getSharedPreferences("ssoconfigs", Context.MODE_PRIVATE);
    }

    /** Lowercase MD5 hex of the UTF-8 text; null hashes as "". */
    public static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest((text == null ? "" : text).getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lowercase hex, two digits a byte. */
    static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte value : bytes) {
            builder.append(String.format("%02x", value & 0xff));
        }
        return builder.toString();
    }

    /** The stored value, "" when absent or when no store is set. */
    public static String getString(String key) {
        return appContext == null ? "" : prefs().getString(md5(key), "");
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(md5(key), value).commit();
    }

    /** Integers and longs are stored under md5(key), all in one commit. */
    public static void saveAll(HashMap<String, Object> entries) {
        SharedPreferences.Editor editor = prefs().edit();
        for (Map.Entry<String, Object> entry : entries.entrySet()) {
            Object value = entry.getValue();
            String key = md5(entry.getKey());
            if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else {
                editor.putLong(key, (Long) value);
            }
        }
        editor.commit();
    }

    /** An editor on the same store; TaggedDelegate hashes the keys it is given. */
    public static TaggedDelegate openEditor() {
        return new TaggedDelegate(prefs().edit(), 30);
    }

    /**
     * The AES key of the scrip cache (made once and stored), with its IV loaded into {@link #scripIv};
     * null when there is no store or the stored key is unreadable.
     */
    public static synchronized byte[] readScripKey() {
        if (appContext == null) {
            return null;
        }
        try {
            String stored = getString("scrip_cache_key");
            if (stored.isEmpty()) {
                byte[] fresh = new byte[32];
                new SecureRandom().nextBytes(fresh);
                stored = Base64.encodeToString(fresh, Base64.NO_WRAP);
                putString("scrip_cache_key", stored);
            }
            byte[] all = Base64.decode(stored, Base64.NO_WRAP);
            if (all.length != 32) {
                return null;
            }
            byte[] aesKey = new byte[16];
            scripIv = new byte[16];
            System.arraycopy(all, 0, aesKey, 0, 16);
            System.arraycopy(all, 16, scripIv, 0, 16);
            return aesKey;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Drops the unreadable key and the scrip cached under it. */
    public static void clearScripCache() {
        if (appContext == null) {
            return;
        }
        prefs().edit().remove(md5("scrip_cache_key")).remove(md5("phonescripcache"))
                .remove(md5("phonescripstarttime")).remove(md5("phonescripversion")).remove(md5("pre_sim_key")).commit();
    }

    /** MD5 hex of the first signer, "" when there is none. */
    public static String digest(Signature[] signers) {
        if (signers == null || signers.length == 0) {
            return "";
        }
        try {
            return hex(MessageDigest.getInstance("MD5").digest(signers[0].toByteArray()));
        } catch (Exception e) {
            return "";
        }
    }

    /** [IPv4 list, IPv6 list] of the non-loopback local addresses, comma-separated. */
    public static String[] getIpLists() {
        StringBuilder ipv4 = new StringBuilder();
        StringBuilder ipv6 = new StringBuilder();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address.isLoopbackAddress() || address.isLinkLocalAddress()) {
                        continue;
                    }
                    StringBuilder list = address instanceof Inet4Address ? ipv4 : ipv6;
                    if (list.length() > 0) {
                        list.append(',');
                    }
                    String host = address.getHostAddress();
                    int zone = host.indexOf('%');
                    list.append(zone < 0 ? host : host.substring(0, zone));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new String[]{ipv4.toString(), ipv6.toString()};
    }

    /** Trace writers: each interface call of a login appends its type, code and cost, ';'-joined. */
    private static void appendTrace(Messenger messenger, String key, String value) {
        String old = messenger.getString(key, "");
        messenger.putString(key, old.isEmpty() ? value : old + ";" + value);
    }

    /** Records the interface type (e.g. "gw") of the call about to run. */
    public static void recordInterfaceType(Messenger messenger, String interfaceType) {
        appendTrace(messenger, "interfaceType", interfaceType);
    }

    public static void setResultCode(Messenger messenger, String code) {
        appendTrace(messenger, "interfaceCode", code);
    }

    public static void setCostTime(Messenger messenger, String ms) {
        appendTrace(messenger, "interfaceElasped", ms);
    }

    /**
     * Honor's advertising id: binds the Honor id service and asks it for the id (call 2) and the
     * limit-tracking flag (call 3); null when the service is missing or does not answer in 3 s.
     */
    public static AdInfo readAdInfo(Context context) {
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.hihonor.id.HnOaIdService").setPackage("com.hihonor.id");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return null;
        }
        try {
            IBinder binder = binders.poll(3, TimeUnit.SECONDS);
            if (binder == null) {
                return null;
            }
            OAIDServiceProxy proxy = new OAIDServiceProxy();
            proxy.remote = binder;
            AdInfo info = new AdInfo();
            CountDownLatch done = new CountDownLatch(2);
            proxy.registerCallback(new OAIDCallback(info, done));
            proxy.unregisterCallback(new OAIDCallback(info, done));
            return done.await(3, TimeUnit.SECONDS) ? info : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            context.unbindService(connection);
        }
    }
}
