/*
 * Runs one of several background jobs, chosen by the type that the constructor sets, on arguments
 * held in two untyped fields. Type 0 uploads a stack-trace event, 1 fetches the remote config
 * unless a fetch is already running, 2 encrypts a phone scrip and saves it to preferences, 3 sends
 * a signed SDK page-option request, 4 loads a logo bitmap from a file cache or the network and
 * posts it back, and any other type resumes login on a weakly held activity.
 */
package app.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.cmic.gen.sdk.view.GenLoginAuthActivity;

import app.dispatch.PluginHandler;
import app.tasks.ExecutorTask;
import app.callbacks.ActivityCallback;
import app.response.ResponseCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.security.MessageDigest;

public final class WorkerTask extends BaseTask {
    // Switch-based dispatcher: each case holds its own task
    public final int type;
    /**
     * The meaning of both fields depends on type; run casts them, so they must match the type the
     * constructor set.
     */
    public Object firstArg;
    public Object secondArg;

    public WorkerTask() {
        this.type = 5;
    }

    public WorkerTask(GenLoginAuthActivity activity, String logoUrl) {
        this.type = 4;
        secondArg = activity;
        firstArg = logoUrl;
    }

    /**
     * context only becomes the store's context when none is set, and stage is not kept; only the
     * scrip and simKey are stored.
     */
    public WorkerTask(Context context, String phoneScrip, String stage, String simKey) {
        this.type = 2;
        CryptoUtils.setContext(context);
        firstArg = phoneScrip;
        secondArg = simKey;
    }

    /**
     * phase becomes the type directly; types 0 and 1, which no other constructor sets, are built
     * here with the event or config state and the messenger.
     */
    public WorkerTask(Object firstValue, Messenger msg, int phase) {
        this.type = phase;
        firstArg = firstValue;
        secondArg = msg;
    }

    /**
     * msg and context go to BaseTask, while the page request in run is sent with requestMessenger.
     */
    public WorkerTask(PluginHandler pluginHandler, Context context, Messenger msg, Messenger requestMessenger) {
        super(msg, context);
        this.type = 3;
        firstArg = pluginHandler;
        secondArg = requestMessenger;
    }

    @Override
    public void run() {
        switch (this.type) {
            case 0: {
                // The event is turned into JSON on this worker thread and then uploaded with the
                // messenger.
                new TaggedDelegate(0).uploadLog(((StackTraceEvent) firstArg).toJson(), (Messenger) secondArg);
                return;
            }
            case 1: {
                Logger.debug("UmcConfigHandle", "开始拉取配置..");
                ConfigState configLoader = (ConfigState) firstArg;
                Messenger messenger = (Messenger) secondArg;
                // loading is set here and not cleared in this method, so any run while it is true
                // only logs and sends nothing.
                if (!configLoader.loading) {
                    configLoader.loading = true;
                    NetworkClient client = NetworkClient.getInstance();
                    TaggedDelegate callbackInfo = new TaggedDelegate(configLoader, 2);
                    // getClass throws NullPointerException here if getInstance returned null,
                    // before any request is built.
                    client.getClass();

                    UniRequest uniRequest = new UniRequest(1);
                    uniRequest.aid = CryptoUtils.getString("AID");
                    uniRequest.type = "0";
                    uniRequest.appId = messenger.getString("appid", "");
                    // The sign is the MD5 of the request's own sign string, lowercased.
                    uniRequest.sign = CryptoUtils.md5(uniRequest.buildSignString("")).toLowerCase();

                    ServerConfig env = messenger.getServerConfig();
                    String url = "https://" + env.host + "/client/uniConfig";
                    HttpRequest httpRequest = new HttpRequest(url, uniRequest, "POST", messenger.getString("traceId", ""));
                    NetworkClient.sendRequest(httpRequest, callbackInfo, messenger);
                } else {
                    Logger.info("UmcConfigHandle", "正在获取配置中...");
                }
                return;
            }
            case 2: {
                Logger.debug("PhoneScripUtils", "start save scrip to sp in sub thread");
                String phoneScrip = (String) this.firstArg;
                // The start time comes from Logger.timestamp and is saved next to the scrip.
                long startTime = Logger.timestamp;
                String simKey = (String) this.secondArg;
                byte[] scripKey = CryptoUtils.readScripKey();
                String encrypt = null;
                // When readScripKey returns null, clearScripCache() runs and encrypt stays null, so nothing is
                // written below.
                if (scripKey != null) {
                    encrypt = Logger.encrypt(scripKey, phoneScrip, CryptoUtils.scripIv);
                } else {
                    CryptoUtils.clearScripCache();
                }
                // isEmpty treats null and an empty result alike, so a missing key or failed
                // encryption writes nothing at all.
                if (!TextUtils.isEmpty(encrypt)) {
                    TaggedDelegate editor = CryptoUtils.openEditor();
                    // The start time and version go straight to the wrapped editor under
                    // MD5-hashed keys, while the scrip and SIM key go through putValue; all are
                    // written before saveEdits.
                    SharedPreferences.Editor underlyingEditor = (SharedPreferences.Editor) editor.target;
                    editor.putValue("phonescripcache", encrypt);
                    underlyingEditor.putLong(CryptoUtils.md5("phonescripstarttime"), startTime);
                    underlyingEditor.putInt(CryptoUtils.md5("phonescripversion"), 1);
                    editor.putValue("pre_sim_key", simKey);
                    editor.saveEdits();
                }

                return;
            }
            case 3: {
                PluginHandler plugin = (PluginHandler) this.firstArg;
                NetworkClient client = (NetworkClient) plugin.target;
                Messenger messenger = (Messenger) this.secondArg;
                ResponseCallback callbackInfo = new ResponseCallback();
                client.getClass();

                SdkPageRequest pageRequest = new SdkPageRequest();
                pageRequest.appId = messenger.getString("appid", "");
                pageRequest.nonce = Logger.nonce();

                // Changing the order of traceId, appId, nonce and appkey in this string changes
                // the sign.
                String signSource = "1.0" + messenger.getString("traceId", "") + pageRequest.appId + pageRequest.nonce + messenger.getString("appkey", "");
                // the sign source holds the app key, so only its length is logged
                Logger.info("BaseRequest", "sha256 source length=" + signSource.length());

                String sign;
                try {
                    byte[] digest = MessageDigest.getInstance("SHA-256").digest(signSource.getBytes("UTF-8"));
                    // DEFAULT ends the output with a newline. The 32-byte digest gives 44
                    // characters plus that newline, which is stripped.
                    sign = Base64.encodeToString(digest, Base64.DEFAULT).replace("\n", "");
                } catch (Exception e) {
                    // On a digest failure the request is still sent, with a null sign.
                    sign = null;
                }
                pageRequest.sign = sign;

                messenger.getServerConfig();
                HttpRequest httpRequest = new HttpRequest("https://onekey2.cmpassport.com/unisdk/getSdkPageOption", pageRequest, "POST", messenger.getString("traceId", ""));
                NetworkClient.sendRequest(httpRequest, callbackInfo, messenger);
                return;
            }
            case 4: {
                String uri = (String) this.firstArg;
                GenLoginAuthActivity activity = (GenLoginAuthActivity) this.secondArg;
                Bitmap bitmap;
                try {
                    // A failed mkdirs is only logged; saving into the missing folder then fails
                    // inside the inner try and is printed.
                    File file = activity.b.getExternalFilesDir("LogoFile");
                    String path;
                    if (!file.exists()) {
                        Logger.warn("logo文件夹不存在");
                        if (!file.mkdirs()) {
                            Logger.warn("logo文件夹创建失败");
                        }
                    }
                    // The file name is the MD5 of the URL, so each URL maps to one cached file and
                    // a repeat load reads from disk.
                    path = CryptoUtils.md5(uri);
                    path = new File(file + "/" + path).getAbsolutePath();
                    Logger.warn("logo文件路径" + path);
                    file = new File(path);
                    if (file.isFile() && file.exists()) {
                        Logger.warn("读取本地文件");
                        bitmap = BitmapFactory.decodeFile(path);
                    } else {
                        Logger.warn("读取网络文件");
                        // An IOException from opening or reading the URL reaches the outer catch,
                        // so nothing is posted.
                        try (InputStream input = new URL(uri).openStream()) {
                            // decodeStream returns null for data it cannot decode; compress then
                            // throws inside the try below, that is caught, and a null bitmap is
                            // posted.
                            bitmap = BitmapFactory.decodeStream(input);
                        }
                        try (FileOutputStream stream = new FileOutputStream(path)) {
                            // PNG is lossless, so the quality value 100 has no effect.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            Logger.warn("保存文件到本地");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs after both the cache and network paths, handing over the bitmap, which
                    // may be null.
                    activity.E.post(new ExecutorTask(this, bitmap, 3, false));
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return;
            }
            default: {
                GenLoginAuthActivity activityRef = (GenLoginAuthActivity) ((WeakReference) this.firstArg).get();
                // The page may already be finished and collected; then there is nothing to run.
                if (activityRef == null) {
                    return;
                }
                activityRef.m.h(1, "logintype");
                // Logging is turned off before the login step below runs.
                Logger.setEnabled(false);
                activityRef.n.j(activityRef.m, new ActivityCallback(this, activityRef, 2, false));
            }
        }
    }
}
