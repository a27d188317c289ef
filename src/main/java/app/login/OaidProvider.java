/*
 * Looks up a device advertising identifier through one of several strategies picked by the kind
 * given at construction: reflection on a platform class, three content-provider reads, the shared
 * ad-info reader in CryptoUtils, or a hidden keyguard method. The constructor stores the object
 * each strategy needs in source, and getOaid casts it back and runs the matching branch. Most
 * branches catch their errors and fall back to an empty string, so callers should treat "" as "no
 * identifier".
 */
package app.login;

import android.app.KeyguardManager;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.concurrent.LinkedBlockingQueue;

public final class OaidProvider extends CryptoUtils {
    /**
     * Selects the branch in getOaid; 0 to 4 each have their own branch and every other value falls
     * through to the keyguard branch.
     */
    public final int kind;
    /**
     * Holds the Context for branches 0 to 4, or the KeyguardManager for the default branch;
     * getOaid casts it without checking its type.
     */
    public final Object source;
        public OaidProvider(Context context, int kind) {
            this.kind = kind;
            // Only kind 5 gets the KeyguardManager here; every other kind stores the Context, so
            // the default branch works only when this constructor is used with kind 5.
            if (kind == 5) {
                LinkedBlockingQueue<Integer> queue = new LinkedBlockingQueue<Integer>(1);
                KeyguardManager manager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
                source = manager;
            } else {
                LinkedBlockingQueue<Integer> queue = new LinkedBlockingQueue<Integer>(1);
                source = context;
            }
        }

        /**
         * Stores the Context for any kind, which suits kinds 0 to 4; the default branch needs the
         * KeyguardManager that only the two-argument constructor sets, for kind 5.
         */
        public OaidProvider(Context context, int kind, boolean flag) {
        this.kind = kind;
        source = context;
    }




        /**
         * Each call does a fresh lookup; nothing is cached between calls.
         */
        @Override
        public final String getOaid() {
            switch (kind) {
                case 0: {
                    String oaid = "";
                    try{
                        // Loads the class by name and calls its getOAID(Context) on a new
                        // instance; any failure, including a missing class, ends in the catch and
                        // returns "", while a null result from the method is returned as null.
                        Class<?> cls = Class.forName("com.android.id.impl.IdProviderImpl");
                        Object provider = cls.newInstance();
                        Method getOaidMethod = cls.getMethod("getOAID", Context.class);
                        Object result = getOaidMethod.invoke(provider, (Context) this.source);
                        String value = (String) result;
                        return value;
                    } catch (Exception e) {}
                    return oaid;


                }
                case 1: {
                    String oaid = "";

                    try {
                        Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
                        ContentResolver resolver = ((Context) this.source).getContentResolver();
                        // The single selection argument asks the provider for the identifier; it
                        // is read from the "value" column of the first row, and an empty cursor or
                        // a missing column keeps "".
                        Cursor cursor = resolver.query(uri, null, null, new String[]{"oaid"}, null);
                        if (cursor != null) {
                            int columnIndex = cursor.moveToFirst() ? cursor.getColumnIndex("value") : -1;
                            if (columnIndex >= 0) {
                                oaid = cursor.getString(columnIndex);
                            }

                            cursor.close();
                        }
                    } catch (Throwable e) {}

                    return oaid;
                }
                case 2: {
                    String oaid = "";
                    Uri uri = Uri.parse("content://cn.nubia.identity/identity");

                    try {
                        ContentResolver resolver = ((Context) this.source).getContentResolver();
                        // Acquires a client and calls the provider's getOAID method; the finally
                        // block closes the client even when the call throws.
                        ContentProviderClient client = resolver.acquireContentProviderClient(uri);
                        Bundle bundle = null;
                        if (client != null) {
                            try {
                                bundle = client.call("getOAID", (String) null, (Bundle) null);
                            } finally {
                                client.close();
                            }
                        }

                        int code = -1;
                        if (bundle != null) {
                            code = bundle.getInt("code", -1);
                        }

                        // A code of 0 marks success; a missing bundle or any other code keeps "".
                        // The bundle is non-null here, because code can only become 0 by being
                        // read from it.
                        if (code == 0) {
                            oaid = bundle.getString("id");
                        }
                    } catch (Exception e) {
                    }

                    return oaid;

                }
                case 3: {
                    String oaid = "";
                    try {
                        // Delegates to CryptoUtils.readAdInfo; a null AdInfo keeps "", and when
                        // one is present its id and opt-out flag are logged at debug level.
                        AdInfo info = CryptoUtils.readAdInfo((Context) this.source);
                        if (info != null) {
                            oaid = info.advertisingId;
                            String details = String.format("id=%s, isLimitAdTrackingEnabled=%s", info.advertisingId, info.limitAdTrackingEnabled);
                            Logger.debug("HonorOaid", "getAdvertisingIdInfo " + details);
                        }
                    } catch (Exception e) {
                        Logger.error("HonorOaid", "getAdvertisingIdInfo Exception: " + e);
                    }
                    return oaid;
                }
                case 4: {
                    String oaid = "";
                    Uri uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
                    // This branch has no try block, so errors from the query reach the caller. An
                    // empty cursor keeps "".
                    ContentResolver resolver = ((Context) this.source).getContentResolver();
                    if (resolver != null) {
                        Cursor cursor = resolver.query(uri, (String[]) null, (String) null, (String[]) null, (String) null);
                        if (cursor != null) {
                            // On a fresh cursor moveToNext lands on the first row, so only that
                            // row is read.
                            int columnIndex = cursor.moveToNext() ? cursor.getColumnIndex("value") : -1;
                            if (columnIndex >= 0) {
                                oaid = cursor.getString(columnIndex);
                            }

                            cursor.close();
                        }
                    }
                    return oaid;

                }
                default: {
                    KeyguardManager manager = (KeyguardManager) this.source;
                    String oaid = "";

                    try {
                        // Looks up obtainOaid among the methods declared by the manager's runtime
                        // class and invokes it with no arguments; a null result keeps "", and any
                        // reflection failure is printed and also returns "".
                        Method obtainOaid = manager.getClass().getDeclaredMethod("obtainOaid");
                        Object result = obtainOaid.invoke(manager);
                        if (result != null) {
                            oaid = result.toString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return oaid;

                }

            }
        }
    }
