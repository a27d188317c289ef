/*
 * Bundles several unrelated helpers behind three shared fields, payload, state and attached, whose
 * types depend on the constructor used. Each method casts these fields to the types it expects, so
 * a method only works on an instance built for its role. One role grows a bounding box from points
 * transformed by a 4x4 matrix. Another sends an encrypted HTTPS gateway request and records its
 * result on a Messenger. Others send a one-way binder call and drain a listener queue, or attach,
 * restore and save a saved-state registry, where performAttach must run while the owner is
 * INITIALIZED and performRestore before it reaches STARTED.
 */
package app.login;

import android.content.Context;
import android.net.Network;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.lifecycle.Lifecycle;

import app.tasks.ExecutorTask;
import app.dispatch.SessionTimer;
import feature.ClientArray;
import savedstate.RestarterCallback;
import savedstate.SavedStateOwner;
import savedstate.SavedStateProvider;
import savedstate.SavedStateRegistryImpl;
import observer.LifecycleObserverAdapter;
import collection.IteratorWithAdditions;
import collection.SafeIterableMap;
import client.ServiceClient;
import common.Preconditions;
import common.ServiceRequest;
import service.ConnectedClient;
import service.ServiceStub;
import result.ResultHolder;
import task.CallbackTask;
import task.ClientCallback;

public final class RequestTransmitter {

    /**
     * Final, so each instance keeps one role: a matrix, a ClientArray array, a lock object, a
     * SavedStateOwner or a Context.
     */
    public final Object payload;
    /**
     * Role-dependent: a bounds array, a TaggedDelegate, a Messenger, a SavedStateRegistryImpl or a
     * queue of CallbackTask items.
     */
    public Object state;
    /**
     * Means "affine" for bounds, "draining in progress" for the queue, and "performAttach done"
     * for saved state.
     */
    public boolean attached;

    public RequestTransmitter(boolean attached, double[] payload, double[] state) {
        this.attached = attached;
        this.payload = payload;
        this.state = state;
    }

    /**
     * Maps (x, y) through a column-major 4x4 matrix and widens bounds laid out as [minX, maxX,
     * minY, maxY]; with matrix[0]=2, matrix[5]=1, matrix[12]=10 and affine set, (3, 4) becomes
     * (16, 4).
     */
    public void updateBounds(double x, double y) {
        double[] matrix = (double[]) this.payload;
        // Perspective divide is skipped when the transform is affine.
        double w = attached ? 1.0 : 1.0 / (x * matrix[3] + y * matrix[7] + matrix[15]);
        double transformedX = (x * matrix[0] + y * matrix[4] + matrix[12]) * w;
        double transformedY = (x * matrix[1] + y * matrix[5] + matrix[13]) * w;

        double[] bounds = (double[]) state;
        // The max test sits in an else branch, so bounds must start from a real point with min <=
        // max, or a low value never updates the max.
        if (transformedX < bounds[0]) {
            bounds[0] = transformedX;
        } else if (transformedX > bounds[1]) {
            bounds[1] = transformedX;
        }
        if (transformedY < bounds[2]) {
            bounds[2] = transformedY;
        } else if (transformedY > bounds[3]) {
            bounds[3] = transformedY;
        }
    }

    /**
     * Each JSON key maps to a one-element list holding optString of its value, so {"a":1} becomes
     * {"a":["1"]}; on an exception the entries built so far are returned.
     */
    public static HashMap<String, List<String>> toMultiMap(JSONObject json) {
        HashMap<String, List<String>> map = new HashMap<>();
        try {
            Iterator iterator = json.keys();
            while (iterator.hasNext()) {

                String key = (String) iterator.next();
                String value = json.optString(key);
                List array = map.get(key);
                // Keys from one JSONObject are unique, so each key normally creates a new list
                // here.
                if (array == null) {

                    array = new ArrayList();

                    array.add(value);
                    map.put(key, array);
                } else {
                    array.add(value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Encrypts device data into headers, sends the request over the given network or the default
     * one, then stores the result code and elapsed time on the messenger and reports them to
     * sessionTimer.
     */
    public void transmit(Network network, HashMap<String, List<String>> headers, JSONObject json, SessionTimer sessionTimer) {
        Messenger messenger = (Messenger) this.state;
        CryptoUtils.recordInterfaceType(messenger, "gw");
        String url = messenger.getString("url", "");
        String method = messenger.getString("method", "");

        // Index 0 holds the IPv4 list and index 1 holds the IPv6 list.
        String[] ipLists = CryptoUtils.getIpLists();
        JSONObject transmitJson = new JSONObject();
        try {
            transmitJson.put("ipv4List", ipLists[0]);
            transmitJson.put("ipv6List", ipLists[1]);
            transmitJson.put("networkType", String.valueOf(messenger.getInt("networktype", 0)));
            transmitJson.put("packageName", messenger.getString("apppackage", ""));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A fresh 16-byte key per call gives AES-128 for this request only.
        byte[] aesKey = new byte[16];
        new SecureRandom().nextBytes(aesKey);
        LoginCore loginCore = LoginCore.loadPublicKeys();

        // Stays empty if the gateway key is missing or RSA fails; the request is still sent with
        // an empty sdkSecret.
        String aesKeyEncryptString = "";

        PublicKey gwPublicKey = (PublicKey) loginCore.first;
        if (gwPublicKey == null) {
            Logger.warn("v0", "mJSServerPublicKey == null");
        } else {
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA256AndMGF1Padding");
                // NO_WRAP keeps the value on one line, as a header value requires.
                cipher.init(Cipher.ENCRYPT_MODE, gwPublicKey);
                aesKeyEncryptString = Base64.encodeToString(cipher.doFinal(aesKey), Base64.NO_WRAP);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String transmitDataString = transmitJson.toString();
        // Stays null if AES encryption throws.
        String transmitDataEncrypString = null;
        try {

            SecretKeySpec aesKeySpec = new SecretKeySpec(aesKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The 12-byte nonce is not sent on its own; it is the first 12 bytes of the same key,
            // and the tag is 128 bits.
            GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(128, Arrays.copyOf(aesKey, 12));
            cipher.init(Cipher.ENCRYPT_MODE, aesKeySpec, gcmParameterSpec);

            byte[] encryptBytes = transmitDataString.getBytes("utf-8");
            byte[] doFinalBytes = cipher.doFinal(encryptBytes);
            transmitDataEncrypString = Base64.encodeToString(doFinalBytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList sdkDataList = new ArrayList(1);
        sdkDataList.add(transmitDataEncrypString);
        // These put calls write into the caller's map and replace any earlier sdkData or sdkSecret
        // values.
        headers.put("sdkData", sdkDataList);
        ArrayList aesData = new ArrayList(1);
        aesData.add(aesKeyEncryptString);
        headers.put("sdkSecret", aesData);

        // Used only for POST, where buildRequestBody supplies the body.
        LoginCore request = new LoginCore(url, method, headers, json);


        request.third = messenger.getString("apppackage", "");
        request.first = messenger.getString("appsign", "");

        if ("GET".equalsIgnoreCase(method)) {
            List contentTypes = (List) headers.get("Content-Type");

            if (contentTypes == null) {
                contentTypes = new ArrayList();

                contentTypes.add("application/x-www-form-urlencoded");
                headers.put("Content-Type", contentTypes);
            } else {
                // An existing Content-Type list gets the form type appended, so the header can
                // carry several values.
                contentTypes.add("application/x-www-form-urlencoded");
            }
        }


        Logger.info("TransmitBusiness", "请求地址: " + url);

        // Uses elapsedRealtime, a monotonic clock, so the cost time covers connect, write and read
        // regardless of wall-clock changes.
        long startTime = SystemClock.elapsedRealtime();

        HttpURLConnection connection = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        StringBuilder response = null;
        // Stays -1 when the failure happens before any status is read.
        int responseCode = -1;
        int code;

        try {
            try {
                URL requestUrl = new URL(url);
                URLConnection urlConnection;

                if (network != null) {
                    Logger.info("TransmitBusiness", "开始wifi下取号");
                    urlConnection = network.openConnection(requestUrl);
                } else {
                    Logger.info("TransmitBusiness", "使用当前网络环境发送请求");
                    urlConnection = requestUrl.openConnection();
                }
                // Only HTTPS connections are accepted; any other connection fails here.
                connection = (HttpsURLConnection) urlConnection;

                // Each list value is added as its own request property, so every value of a
                // repeated header is sent.
                for (String key : headers.keySet()) {
                    List values = (List) headers.get(key);
                    if (values != null) {
                        Iterator iterator = values.iterator();
                        while (iterator.hasNext()) {
                            String value = (String) iterator.next();
                            connection.addRequestProperty(key, value);
                        }
                    }
                }
                connection.setDoInput(true);
                // Redirects are not followed, and the connect and read timeouts are 5 seconds
                // each.
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setDefaultUseCaches(false);

                connection.setRequestMethod(method);
                // endsWith matches "POST" but not lower-case "post"; other methods send no body.
                if (method.endsWith("POST")) {
                    connection.setDoOutput(true);
                    outputStream = connection.getOutputStream();
                    byte[] bodyBytes = request.buildRequestBody().getBytes("utf-8");
                    outputStream.write(bodyBytes);
                    outputStream.flush();
                }
                responseCode = connection.getResponseCode();
                connection.getHeaderFields();

                // HttpURLConnection throws here for status 400 and above, so those responses reach
                // the catch with code 102102 and response left null.
                inputStream = connection.getInputStream();
                byte[] buffer = new byte[2048];
                response = new StringBuilder();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                int read;
                // Reads until end of stream, then decodes the whole body as UTF-8.
                while ((read = inputStream.read(buffer)) > 0) {
                    body.write(buffer, 0, read);
                }
                response.append(body.toString("utf-8"));
                // On success the reported code is the HTTP status itself.
                code = responseCode;
            } catch (Exception e) {

                e.printStackTrace();

                Logger.warn("TransmitBusiness", "请求失败: " + url);

                // Every failed attempt is also kept in the log report's exception list.
                messenger.getLogReport().exceptions.add(e);
                // An EOFException maps to 200050 and every other exception maps to 102102.
                if ((e instanceof EOFException)) {
                    code = 200050;
                } else {
                    code = 102102;
                }
            }
        } catch (Throwable throwable) {
            // Errors still release the connection and report before propagating.
            closeQuietly(outputStream);
            closeQuietly(inputStream);
            if (connection != null) {
                connection.disconnect();
            }

            Logger.info("TransmitBusiness", "responseCode: " + responseCode);
            Logger.info("TransmitBusiness", "responseResult: " + (TextUtils.isEmpty(response) ? "" : response.toString()));
            // Defaults to the HTTP status and is replaced by a resultCode or resultcode field in a
            // JSON body, with the camel-case field checked first.
            String resultCode = String.valueOf(responseCode);
            if (response != null) {
                try {
                    JSONObject result = new JSONObject(response.toString());

                    if (result.has("resultCode")) {
                        resultCode = result.optString("resultCode");
                    } else if (result.has("resultcode")) {
                        resultCode = result.optString("resultcode");
                    }
                } catch (Exception e) {
                }
            }

            // In this path the timer receives the raw responseCode, not a mapped error code.
            CryptoUtils.setResultCode(messenger, resultCode);
            CryptoUtils.setCostTime(messenger, String.valueOf(SystemClock.elapsedRealtime() - startTime));
            sessionTimer.finish(responseCode, TextUtils.isEmpty(response) ? "" : response.toString());
            throw throwable;
        }

        // Reached after a success or after an Exception handled by the inner catch.
        closeQuietly(outputStream);
        closeQuietly(inputStream);
        if (connection != null) {
            connection.disconnect();
        }

        Logger.info("TransmitBusiness", "responseCode: " + code);
        Logger.info("TransmitBusiness", "responseResult: " + (TextUtils.isEmpty(response) ? "" : response.toString()));
        // With status 200 and body {"resultCode":"0"} the stored code is "0"; a body that is not
        // JSON keeps "200".
        String resultCode = String.valueOf(code);
        if (response != null) {
            try {
                JSONObject result = new JSONObject(response.toString());

                if (result.has("resultCode")) {
                    resultCode = result.optString("resultCode");
                } else if (result.has("resultcode")) {
                    resultCode = result.optString("resultcode");
                }
            } catch (Exception e) {
            }
        }

        CryptoUtils.setResultCode(messenger, resultCode);
        CryptoUtils.setCostTime(messenger, String.valueOf(SystemClock.elapsedRealtime() - startTime));
        sessionTimer.finish(code, TextUtils.isEmpty(response) ? "" : response.toString());
    }

    /**
     * A null argument does nothing, and an IOException from close is printed instead of thrown.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Service-call role: state holds the tagged delegate whose target carries the request holder.
     */
    public RequestTransmitter(TaggedDelegate taggedDelegate, ClientArray[] keys) {
        this.state = taggedDelegate;
        this.payload = keys;
        attached = false;
    }

    /**
     * Checks the client connection, sends the request as a one-way binder call, marks the
     * callback's result holder done with a null result, then drains that holder's listener queue.
     */
    @SuppressWarnings("unchecked")
    public void invokeService(ServiceClient client, ClientCallback callback) {
        try {
            WrapperHolder holder = (WrapperHolder) ((TaggedDelegate) state).target;
            // getClass throws NullPointerException if the holder is null.
            holder.getClass();
            ConnectedClient delegate = (ConnectedClient) client;
            IInterface service;
            synchronized(delegate.lock) {
                // Connect state 5 is reported as DeadObjectException before the connection check.
                if(delegate.connectState == 5) {
                    throw new DeadObjectException();
                }
                if(!delegate.isConnected()) {
                    throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
                }
                // The service is read under the same lock as the connection check, so both come
                // from one consistent state.
                service = delegate.service;
                Preconditions.checkNotNull(service, "Client is connected but service is null");
            }
            ServiceStub serviceStub = (ServiceStub) service;
            ServiceRequest request = (ServiceRequest) holder.target;
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(serviceStub.descriptor);
            // A leading int marks whether a request parcelable follows: 0 for none, 1 for present.
            if(request == null) {
                data.writeInt(0);
            } else {
                data.writeInt(1);
                request.writeToParcel(data, 0);
            }
            try {
                // FLAG_ONEWAY makes the call return without waiting for a reply, so no reply
                // parcel is passed.
                serviceStub.remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
            } finally {
                data.recycle();
            }
            final ResultHolder resultHolder = callback.holder;
            synchronized(resultHolder.lock) {
                resultHolder.checkNotComplete();
                resultHolder.done = true;
                resultHolder.result = null;
            }
            final RequestTransmitter listenerQueue = resultHolder.listenerQueue;
            listenerQueue.drainQueue(resultHolder);
        } catch (Throwable throwable) {
            // Checked exceptions such as DeadObjectException are rethrown unchanged without being
            // declared.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Only one thread drains at a time: a caller that finds the flag set returns, and the active
     * drainer's loop picks up the queued tasks.
     */
    public void drainQueue(final ResultHolder listenerHolder) {
        synchronized(payload) {
            final ArrayDeque queue = (ArrayDeque) state;
            // A null queue means nothing has been queued yet.
            if(queue == null) {
                return;
            }
            if(attached) {
                return;
            }
            attached = true;
        }
        while(true) {
            final CallbackTask callbackTask;
            synchronized(payload) {
                final ArrayDeque queue = (ArrayDeque) state;
                // Tasks are polled under the lock but run outside it, so a slow executor does not
                // block other callers.
                callbackTask = (CallbackTask) queue.poll();
                if(callbackTask == null) {
                    // The flag is cleared in the same locked block as the empty poll, so a later
                    // call finds it clear and drains again.
                    attached = false;
                    return;
                }
            }
            // waits for any current holder of the task's lock before dispatching
            synchronized(callbackTask.lock) {
            }
            callbackTask.executor.execute(new ExecutorTask(callbackTask, listenerHolder, 7, false));
        }
    }

    /**
     * Order matters: RestarterCallback is added before the registry's observer, and attaching
     * twice throws.
     */
    public void performAttach() {
        final SavedStateOwner savedStateOwner = ((SavedStateOwner) payload);
        final Lifecycle lifecycle = savedStateOwner.getLifecycle();
        if (lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        }
        lifecycle.addObserver(new RestarterCallback(savedStateOwner, 0));
        final SavedStateRegistryImpl savedStateRegistry = ((SavedStateRegistryImpl) state);
        savedStateRegistry.getClass();
        if (savedStateRegistry.attached) {
            throw new IllegalStateException("SavedStateRegistry was already attached.");
        }
        lifecycle.addObserver(new LifecycleObserverAdapter(savedStateRegistry, 2));
        savedStateRegistry.attached = true;

        // Lets performRestore skip attaching again.
        this.attached = true;
    }

    /**
     * Attaches first if needed, then accepts a state only while the owner is below STARTED
     * (DESTROYED, INITIALIZED or CREATED), and only once per registry.
     */
    public void performRestore(Bundle savedState) {
        if (!this.attached) {
            performAttach();
        }
        SavedStateOwner owner = ((SavedStateOwner) payload);
        Lifecycle lifecycle = owner.getLifecycle();
        if (lifecycle.getCurrentState().compareTo(Lifecycle.State.STARTED) >= 0) {
            StringBuilder sb = new StringBuilder("performRestore cannot be called when owner is ");
            sb.append(lifecycle.getCurrentState());
            throw new IllegalStateException(sb.toString());
        }
        SavedStateRegistryImpl savedStateRegistry = ((SavedStateRegistryImpl) state);
        if (!savedStateRegistry.attached) throw new IllegalStateException("You must call performAttach() before calling performRestore(Bundle).");
        if (savedStateRegistry.restored) {
            throw new IllegalStateException("SavedStateRegistry was already restored.");
        }
        // Only the nested bundle under the registry key is kept; a null savedState leaves
        // restoredState null.
        savedStateRegistry.restoredState = savedState != null ? savedState.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key") : null;
        savedStateRegistry.restored = true;
    }

    /**
     * Builds one bundle from the restored state plus each provider's saveState and writes it under
     * the registry key.
     */
    public void performSave(Bundle outBundle) {
        SavedStateRegistryImpl savedStateRegistry = ((SavedStateRegistryImpl) state);
        savedStateRegistry.getClass();
        Bundle bundle = new Bundle();
        Bundle restoredState = savedStateRegistry.restoredState;
        if (restoredState != null) {
            // Restored entries come first, so a provider with the same key overwrites them;
            // restored {"a"} plus provider "b" saves both.
            bundle.putAll(restoredState);
        }
        SafeIterableMap safeIterableMap = (SafeIterableMap) savedStateRegistry.providers;
        safeIterableMap.getClass();
        IteratorWithAdditions iteratorWithAdditions = new IteratorWithAdditions(safeIterableMap);
        // The iterator is registered in the map's iterators before use.
        safeIterableMap.iterators.put(iteratorWithAdditions, Boolean.FALSE);
        while (iteratorWithAdditions.hasNext()) {
            Map.Entry entry = (Map.Entry) iteratorWithAdditions.next();
            bundle.putBundle((String) entry.getKey(), ((SavedStateProvider) entry.getValue()).saveState());
        }
        // When nothing is saved, outBundle is left unchanged.
        if (!bundle.isEmpty()) {
            outBundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", bundle);
        }
    }

    /**
     * Saved-state role: payload is the owner, state is the registry, and attached records whether
     * performAttach ran.
     */
    public RequestTransmitter(SavedStateOwner savedStateOwner) {
        this.payload = savedStateOwner;
        SavedStateRegistryImpl savedStateRegistry = new SavedStateRegistryImpl();
        savedStateRegistry.providers = new SafeIterableMap();
        // attached starts false, so the first performRestore also attaches.
        savedStateRegistry.autoRecreate = true;
        this.state = savedStateRegistry;
    }

    /**
     * Request role: payload is the Context and state is the Messenger that transmit reads and
     * updates.
     */
    public RequestTransmitter(Messenger messenger, Context context) {
        this.attached = false;
        this.payload = context;
        this.state = messenger;
        CryptoUtils.setContext(context);
    }

    /**
     * Queue role: payload is a fresh lock object and state starts null, so drainQueue returns
     * until a queue is assigned.
     */
    public RequestTransmitter() {
        this.payload = new Object();
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so it never fails, and the RuntimeException return
        // type lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }

}
