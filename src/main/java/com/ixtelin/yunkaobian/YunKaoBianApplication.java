/*
 * Runs once per process in onCreate. It stores the application as CryptoUtils.appContext, passes
 * false to JCollectionAuth.setAuth and turns on the verification SDK's debug mode. It then builds
 * one status line from the manifest app key and the first signer's SHA-1 and MD5 digests and logs
 * it. Both private helpers return fallback values ("" for the key, an "unknown" pair for the
 * digests) and do not throw, so a failed lookup only changes the log text.
 */
package com.ixtelin.yunkaobian;

import collect.ListUtils;

import format.ByteTransform;

import app.core.KeyValue;
import app.login.CryptoUtils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.BaseBundle;
import android.os.Build;
import android.util.Log;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jiguang.verifysdk.api.JVerificationInterface;

import java.security.MessageDigest;

/**
 * Process-wide setup that hands the login SDK its store context and logs the app key and signing
 * digests. Initializing the verification SDK is left to MainActivity.ensureJVerificationReady.
 */
public final class YunKaoBianApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Set at the very start of onCreate, before any other step here runs.
        CryptoUtils.appContext = this;
        // Consent is false at process start; MainActivity.ensureJVerificationReady later passes
        // true before using the SDK.
        JCollectionAuth.setAuth(this, false);
        JVerificationInterface.setDebugMode(true);
        String appKey = getAppKey();
        KeyValue signingDigests = getSigningDigests();
        String sha1 = (String) signingDigests.first;
        String md5 = (String) signingDigests.second;
        String status = "packageName=" + getPackageName() + " appKey=" + appKey + " sha1=" + sha1 + " md5=" + md5;
        // The message states that the verification SDK has not been initialized at this point.
        Log.i("JVerificationInit", "application ready without jverification init " + status);
    }

    /**
     * Reads JPUSH_APPKEY from meta-data. Missing meta-data, a missing key or any
     * failure gives "".
     */
    private String getAppKey() {
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            BaseBundle metaData = applicationInfo.metaData;
            if (metaData == null) {
                return "";
            }
            String result = metaData.getString("JPUSH_APPKEY");
            return result != null ? result : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns first = SHA-1 text and second = MD5 text of the first APK signer, or ("unknown",
     * "unknown") when no signer is found or any step throws.
     */
    private KeyValue getSigningDigests() {
        byte[] signatureBytes = null;
        try {
            PackageInfo packageInfo;
            // API 28 and later request GET_SIGNING_CERTIFICATES and read signingInfo; older
            // releases request GET_SIGNATURES and read signatures, and the second version check
            // picks the field that matches the flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo = getPackageManager().getPackageInfo(getPackageName(),
                        PackageManager.GET_SIGNING_CERTIFICATES);
            } else {
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                SigningInfo signingInfo = packageInfo.signingInfo;
                if (signingInfo != null) {
                    Signature[] signatures = signingInfo.getApkContentsSigners();
                    if (signatures != null && signatures.length != 0) {
                        Signature signature = signatures[0];
                        if (signature != null) {
                            signatureBytes = signature.toByteArray();
                        }
                    }
                }
            } else {
                Signature[] signatures = packageInfo.signatures;
                if (signatures != null && signatures.length != 0) {
                    Signature signature = signatures[0];
                    if (signature != null) {
                        signatureBytes = signature.toByteArray();
                    }
                }
            }
            // A null or empty signer list, or a null first entry, ends here.
            if (signatureBytes == null) {
                return new KeyValue("unknown", "unknown");
            }
            // SHA-1 gives 20 digest bytes and MD5 gives 16; each is joined with ":" through
            // ByteTransform built with 8.
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(signatureBytes);
            String sha1String = ListUtils.joinToText(sha1, ":",
                    new ByteTransform(8), 30);
            byte[] md5 = MessageDigest.getInstance("MD5").digest(signatureBytes);
            String md5String = ListUtils.joinToText(md5, ":",
                    new ByteTransform(8), 30);
            return new KeyValue(sha1String, md5String);
        } catch (Exception e) {
            Log.w("JVerificationInit", "read signing digests failed", e);
            return new KeyValue("unknown", "unknown");
        }
    }
}
