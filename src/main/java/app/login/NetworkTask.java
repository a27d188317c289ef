/*
 * Runs one of three background jobs, chosen by the constructor that built the task. Kind 0 handles
 * a network that became available: it sends the pending login request over that network, then
 * unregisters the callback. Kind 1 parses a JSON request description, records request and device
 * details in the messenger, and checks cellular state. It then either sends the request directly
 * or first obtains a cellular network through a retry scheduler. Kind 2 uploads a log, first
 * waiting eight seconds for one code.
 */
package app.login;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.login.Dispatcher;
import app.dispatch.SessionTimer;
import app.recorder.RecordMethodHandler;

public final class NetworkTask extends BaseTask {
    /**
     * 0 is the network switch, 1 the request transmission and 2 the log upload; run treats any
     * value other than 0 or 1 as a log upload.
     */
    public final int kind;
    /**
     * Their meaning depends on kind: for 0 they are network, callback and record handler; for 1
     * transmitter, params JSON and session; for 2 log text, context and messenger.
     */
    public final Object data, extra, owner;

    // 网络切换
    public NetworkTask(RecordMethodHandler recordHandler, Messenger messenger, Network network, ConnectivityManager.NetworkCallback callback) {
        // Only this constructor hands the messenger to the base class; the other two use the
        // implicit no-argument super call.
        super(messenger, null);
        this.kind = 0;
        this.data = network;
        this.extra = callback;
        this.owner = recordHandler;
    }

    // 日志上传
    public NetworkTask(Messenger messenger, Context context, String info) {
        this.kind = 2;
        // The crypto helper receives the context when the task is built, before run executes.
        CryptoUtils.setContext(context);
        this.data = info;
        this.extra = context;
        this.owner = messenger;
    }

    // 自定义网络请求
    public NetworkTask(Dispatcher dispatcher, RequestTransmitter transmitter, String params, SessionTimer session) {
        this.kind = 1;
        this.data = transmitter;
        this.extra = params;
        this.owner = session;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: // network changed
                RecordMethodHandler handler = (RecordMethodHandler) this.owner;
                EventSink eventSink = (EventSink) handler.activity;
                Network network = (Network) this.data;
                // A null network means none was delivered, so the sink gets failure 102508 instead
                // of a request.
                if (network != null) {
                    Logger.debug("WifiChangeInterceptor", "onAvailable");
                    HttpRequest request = (HttpRequest) handler.context;
                    request.network = network;
                    LoginCore loginCore = (LoginCore) ((TaggedDelegate) handler.receiverHolder).target;
                    // With no login core, nothing is sent and no failure is reported.
                    if (loginCore != null) {
                        loginCore.performRequest(request, new WrapperHolder(eventSink, 3), (Messenger) handler.channelArgs);
                    }
                } else {
                    eventSink.onFailure(ErrorResult.create(102508));
                }
                // Unregistering runs after either outcome; an exception from it is printed and
                // ignored.
                ConnectivityManager cm = (ConnectivityManager) ((WrapperHolder) handler.recorders).target;
                ConnectivityManager.NetworkCallback networkCallback = (ConnectivityManager.NetworkCallback) this.extra;
                if (cm != null && networkCallback != null) {
                    try {
                        Logger.debug("WifiNetworkUtils", "unregisterNetworkCallback");
                        cm.unregisterNetworkCallback(networkCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 1: // transmit request
                RequestTransmitter transmitter = (RequestTransmitter) this.data;
                Context context = (Context) transmitter.payload;
                // A fixed 8000 timeout, stored in the messenger as the string "8000".
                int timeout = 8000;
                String paramsJson = (String) this.extra;
                SessionTimer session = (SessionTimer) this.owner;
                Messenger messenger = (Messenger) transmitter.state;

                    JSONObject params, headers = null;
                    String method, url, callbackFn;
                    HashMap headerMap = null;
                    try {
                        JSONObject json = new JSONObject(paramsJson);
                        headers = json.optJSONObject("headers");
                        params = json.optJSONObject("params");
                        headerMap = RequestTransmitter.toMultiMap(headers);
                        // The method is upper-cased, so "post" in the params becomes "POST".
                        method = json.optString("method").toUpperCase();
                        url = json.optString("url");
                        callbackFn = json.optString("callbackFn");
                        messenger.putString("method", method);
                        messenger.putString("url", url);
                        messenger.putString("callbackFn", callbackFn);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        session.finish(102203, null);
                        return;
                    }

                    // Only the first value of the traceId and appId header lists is copied, appId
                    // under the key "appid"; a missing or empty list leaves the key unset.
                    if (!headerMap.isEmpty()) {
                        List traceIdList = (List) headerMap.get("traceId");
                        if (traceIdList != null && !traceIdList.isEmpty()) {
                            messenger.putString("traceId", (String) traceIdList.get(0));
                        }
                        List appIdList = (List) headerMap.get("appId");
                        if (appIdList != null && !appIdList.isEmpty()) {
                            messenger.putString("appid", (String) appIdList.get(0));
                        }
                    }
                    LoginCore core = LoginCore.getInstance();
                    ServerConfig config;
                    // A copy of the current config is stored; if copying is unsupported, the
                    // object in third is used instead, and a null result is simply not stored.
                    try {
                        config = ((ServerConfig) core.second).copy();
                    } catch (CloneNotSupportedException e) {
                        config = (ServerConfig) core.third;
                    }
                    if (config != null) {
                        messenger.params.put("current_config", config);
                    }
                    messenger.putLong("systemStartTime", SystemClock.elapsedRealtime());
                    messenger.putString("starttime", Logger.currentTime());
                    messenger.putString("loginMethod", "transmitRequest");
                    messenger.putString("timeOut", String.valueOf(timeout));
                    // putInt takes the value first and the key second, so this stores 5 under
                    // "logintype".
                    messenger.putInt(5, "logintype");

                    boolean cellularEnabled = NetworkInfoUtils.isCellularAvailable(context);
                    String operator = OperatorInfo.carrier.getOperator(cellularEnabled);
                    String operatorType = OperatorInfo.carrier.getOperatorType(operator, cellularEnabled);
                    int networkType = NetworkInfoUtils.getNetworkType(context, cellularEnabled, messenger);
                    messenger.putString("operatortype", operatorType);
                    messenger.putString("operator", operator);
                    messenger.putInt(networkType, "networktype");
                    String packageName = context.getPackageName();
                    // The signer digest comes from the APK content signers when
                    // enable_apk_contents_signers is set, and from the package signers otherwise.
                    String signer = CryptoUtils.digest(
                            messenger.getBoolean("enable_apk_contents_signers")
                                    ? Logger.getApkSigners(context)
                                    : Logger.getPackageSigners(context, packageName)
                    );
                    messenger.putString("apppackage", packageName);
                    messenger.putString("appsign", signer);
                    // Type 3 sets attached, which routes the request through the network-switch
                    // path below; attached may already be true from earlier.
                    if (networkType == 3) {
                        transmitter.attached = true;
                    }

                    // Checks run in order: no cellular gives 200010, then type 0 gives 102101,
                    // then type 2 gives 102103, and each ends the session unsent. For example,
                    // with cellular on and type 2, the session finishes with 102103.
                    if (!cellularEnabled) {
                        session.finish(200010, null);
                        return;
                    } else if (networkType == 0) {
                        session.finish(102101, null);
                        return;
                    } else if (networkType == 2) {
                        session.finish(102103, null);
                        return;
                    }

                    // On this path the switch callback sends the request once a network is ready.
                    if (transmitter.attached) {
                        RetryScheduler scheduler = RetryScheduler.obtain(context);
                        NetworkSwitchCallback switchCallback = new NetworkSwitchCallback(transmitter, headerMap, params, session, scheduler);
                        // Any pending scheduler task is cancelled before a network is sought.
                        scheduler.handler.removeCallbacks(scheduler.task);
                        ConnectivityManager connectivityManager = scheduler.connectivityManager;
                        if (connectivityManager == null) {
                            Logger.info("TransmitBusiness", "mConnectivityManager 为空");
                            // Returns after logging; the session is not finished at this point.
                            return;
                        }
                        // A stored network is reused when forceNew is off and the system still
                        // reports it available, by calling the switch callback directly.
                        if (scheduler.network != null && !scheduler.forceNew) {
                            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(scheduler.network);
                            if (networkInfo != null && networkInfo.isAvailable()) {
                                Logger.info("HttpUtils", "reuse network: ");
                                switchCallback.onAvailable(scheduler.network);
                                return;
                            }
                        }
                        // An earlier callback is unregistered before a new one is registered. The
                        // field is cleared only when unregistering throws, and is overwritten
                        // below in either case.
                        if (scheduler.networkCallback != null) {
                            try {
                                connectivityManager.unregisterNetworkCallback(scheduler.networkCallback);
                            } catch (Exception e) {
                                e.printStackTrace();
                                scheduler.networkCallback = null;
                            }
                            Logger.info("HttpUtils", "clear: ");
                        }
                        // Asks for a cellular network with internet capability.
                        NetworkRequest request = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                                .build();
                        NetworkRequestCallback callback = new NetworkRequestCallback(scheduler, switchCallback);
                        scheduler.networkCallback = callback;
                        // From API 26 the request goes through PlatformUtils; older versions call
                        // requestNetwork directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            PlatformUtils.requestNetwork(connectivityManager, request, callback);
                            return;
                        }
                        connectivityManager.requestNetwork(request, callback);
                        return;
                    }
                    // Requests that are not attached are sent at once, with no specific network.
                    transmitter.transmit(null, headerMap, params, session);
                break;

            default: // upload log
                String log = (String) this.data;
                // For the code "200023" the thread sleeps 8 s before the upload.
                if ("200023".equals(log)) {
                    SystemClock.sleep(8000L);
                }
                // A new delegate with tag 0 uploads the log using the messenger, the context and
                // the log text.
                TaggedDelegate delegate = new TaggedDelegate(0);
                delegate.sendLog((Messenger) this.owner, (Context) this.extra, (String) this.data);
                break;
        }
    }
}
