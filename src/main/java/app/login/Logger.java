package app.login;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * The SDK's log helper and time/nonce/signer utilities (statics), and the base of the request beans
 * that HttpRequest posts as toJson() (instances).
 */
public class Logger {
    private static volatile boolean enabled = true;
    /** Start time in ms of the current login; currentTime() sets it. */
    public static long timestamp = System.currentTimeMillis();

    /** The JSON body that HttpRequest posts. */
    public JSONObject toJson() {
        return new JSONObject();
    }

    public String getText() {
        return toJson().toString();
    }

    public String getAppId() {
        return "";
    }

    /** Turns the SDK's log output on or off (off while the auth page logs in). */
    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    /** The auth page's form: tag "AuthnHelper". */
    public static void warn(String msg) {
        warn("AuthnHelper", msg);
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    /** Marks now as the login start and returns it as yyyy-MM-dd HH:mm:ss.SSS. */
    public static String currentTime() {
        timestamp = System.currentTimeMillis();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date(timestamp));
    }

    /** Request header time, yyyyMMddHHmmssSSS. */
    public static String getTimestamp() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date());
    }

    /** 32 random hex characters. */
    public static String nonce() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        return CryptoUtils.hex(bytes);
    }

    /** AES/CBC of plain under keyBytes and the iv, Base64 (no wrap); null on failure. */
    public static String encrypt(byte[] keyBytes, String plain, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
            return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The app's own APK content signers (API 28+), else its package signatures. */
    public static Signature[] getApkSigners(Context context) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                if (info.signingInfo != null) {
                    return info.signingInfo.getApkContentsSigners();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getPackageSigners(context, context.getPackageName());
    }

    @SuppressWarnings("deprecation")
    public static Signature[] getPackageSigners(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The cached phone scrip in clear text, or null when none is cached or it cannot be read. */
    public static String getScrip(Context context) {
        CryptoUtils.setContext(context);
        String enc = CryptoUtils.getString("phonescripcache");
        byte[] aesKey = CryptoUtils.readScripKey();
        if (enc.isEmpty() || aesKey == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(CryptoUtils.scripIv));
            return new String(cipher.doFinal(Base64.decode(enc, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }
}
