/*
 * Runs the login network layer against a real HTTPS server on the loopback. The server's RSA key
 * and self-signed certificate are made once and kept in static fields. Each request is recorded in
 * hits as path, sdkData header, sdkSecret header and body, and answered with the current reply.
 * Results from callbacks go to results, and next() and hit() wait up to 20 seconds for them. setUp
 * points the default HTTPS socket factory, the host name check and the current server config at
 * this server, and tearDown restores the defaults so other tests connect normally. The tests cover
 * gateway headers and failure codes, network switching, the Wi-Fi callback, log upload, config
 * fetch, page options through a CONNECT proxy, the scrip cache and result delivery.
 */
package app.login;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;
import app.dispatch.PluginHandler;
import app.dispatch.SessionTimer;
import app.recorder.RecordMethodHandler;
import auth.AuthConfig;
import callback.ResultCallback;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.*;
import java.security.*;
import java.security.cert.Certificate;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.crypto.Cipher;
import javax.crypto.spec.*;
import javax.net.ssl.*;
import javax.security.auth.x500.X500Principal;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The login SDK's network requests against an HTTPS server on 127.0.0.1 with a key made here. */
@RunWith(RobolectricTestRunner.class)
public class LoginNetworkTest {
    /**
     * Static, so the slow 2048-bit key generation runs once for the whole class.
     */
    static KeyPair kp;
    static SSLContext ssl;
    final BlockingQueue<String[]> hits = new LinkedBlockingQueue<>(); // path, sdkData, sdkSecret, body
    final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    /**
     * Volatile because the server's handler thread reads it while the test thread changes it
     * between requests.
     */
    volatile String reply = "{\"resultCode\":\"103000\"}";
    Context ctx;
    ConnectivityManager cm;
    HttpsServer server;
    /**
     * Captured when the test instance is built, before setUp replaces them, so tearDown can put
     * them back.
     */
    SSLSocketFactory oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    HostnameVerifier oldVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    /**
     * send() replaces this with a new Messenger, so assertions read the one used by the latest
     * request.
     */
    Messenger m = new Messenger();

    /** A cellular network that opens connections on the loopback; netId 99 crashes the send. */
    static final class Net extends Network {
        Net(int id) {
            super(id);
        }

        @Override
        public URLConnection openConnection(URL u) throws IOException {
            // An Error rather than an IOException, to check that the callback catches even that
            // and logs it.
            if (netId == 99) throw new Error("crash");
            // Ignores which network it is and opens the connection on the normal route to the
            // loopback server.
            return u.openConnection();
        }
    }

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (ssl == null) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            kp = g.generateKeyPair();
            X509V3CertificateGenerator c = new X509V3CertificateGenerator();
            X500Principal n = new X500Principal("CN=127.0.0.1");
            c.setSerialNumber(BigInteger.ONE);
            c.setIssuerDN(n);
            c.setSubjectDN(n);
            // Valid from one day ago to one day ahead, so clock skew around now does not reject
            // it.
            c.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
            c.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
            c.setPublicKey(kp.getPublic());
            c.setSignatureAlgorithm("SHA256withRSA");
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            ks.load(null, null);
            ks.setKeyEntry("k", kp.getPrivate(), new char[0], new Certificate[]{c.generate(kp.getPrivate())});
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, new char[0]);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The trust managers use the same keystore, so the server's own certificate is
            // accepted.
            tmf.init(ks);
            ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        }
        // Port 0 lets the system choose a free port. The tests read it back through getAddress().
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", ex -> {
            // The request is recorded before the reply is sent, so it is in hits by the time the
            // client's callback fires.
            hits.add(new String[]{ex.getRequestURI().getPath(), ex.getRequestHeaders().getFirst("sdkData"),
                    ex.getRequestHeaders().getFirst("sdkSecret"), new String(ex.getRequestBody().readAllBytes(), "UTF-8")});
            byte[] b = reply.getBytes("UTF-8");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        // Accepts any host name, so the certificate's name does not have to match what the client
        // dialled.
        HttpsURLConnection.setDefaultHostnameVerifier((h, s) -> true);
        ServerConfig c = new ServerConfig();
        // Both the request host and the log host point at this server, so log uploads are recorded
        // too.
        c.host = c.logHost = "127.0.0.1:" + server.getAddress().getPort();
        m.params.put("current_config", c);
    }

    @After
    public void tearDown() {
        server.stop(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
        HttpsURLConnection.setDefaultHostnameVerifier(oldVerifier);
    }

    String url(String path) {
        return "https://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    String next() throws InterruptedException {
        // Returns null after 20 seconds, so a missing result fails the assertion instead of
        // hanging the test.
        return results.poll(20, SECONDS);
    }

    String[] hit() throws InterruptedException {
        return hits.poll(20, SECONDS);
    }

    static JSONObject log(String[] hit) throws Exception {
        // Log uploads put the report at body.log in the JSON body.
        return new JSONObject(hit[3]).getJSONObject("body").getJSONObject("log");
    }

    void network(int type, int sim, boolean data) {
        // Sets the active network's type, then the SIM state and the mobile data switch that the
        // gateway checks read.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(sim);
        shadowOf(tm).setDataEnabled(data);
    }

    /** NetworkTask kind 1 on a new Messenger and session; url null sends malformed params. */
    void send(String url) {
        // The callback joins code and status with a space, so failures with an empty status read
        // like "102203 ".
        SessionTimer st = new SessionTimer(m = new Messenger(), null, (c, s, d) -> results.add(c + " " + s), 30000);
        // "{" cannot be parsed. The other string uses org.json's lenient syntax with unquoted
        // names and values.
        String p = url == null ? "{" : "{method:post,url:'" + url + "',callbackFn:cb,headers:{traceId:t1,appId:a1},params:{k:v}}";
        new NetworkTask(null, new RequestTransmitter(m, ctx), p, st).run();
    }

    @Test
    public void gatewayRequestSendsSdkHeadersAndFinishesWithReply() throws Exception {
        // The gateway key is stored as Base64 of the X.509 public key. The client encrypts its
        // per-request AES key with it.
        CryptoUtils.putString("gw_public_key", Base64.encodeToString(kp.getPublic().getEncoded(), Base64.NO_WRAP));
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.SIM_STATE_READY, true);
        reply = "{\"resultcode\":\"103000\"}";
        send(url("/gw"));
        assertEquals("200 " + reply, next());
        // After sending, the Messenger holds the method, URL, callback name, trace id, app id and
        // the reply's result code.
        assertEquals("POST " + url("/gw") + " cb t1 a1 103000", String.join(" ", m.getString("method", ""), m.getString("url", ""),
                m.getString("callbackFn", ""), m.getString("traceId", ""), m.getString("appid", ""), m.getString("interfaceCode", "")));
        String[] h = hit();
        // The body is the params object as JSON.
        assertEquals("/gw {\"k\":\"v\"}", h[0] + " " + h[3]);
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA256AndMGF1Padding");
        rsa.init(Cipher.DECRYPT_MODE, kp.getPrivate());
        // sdkSecret is the AES key, encrypted with RSA OAEP SHA-256 and then Base64 encoded.
        byte[] key = rsa.doFinal(Base64.decode(h[2], 0));
        Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
        // The GCM IV is the first 12 bytes of that same key, with a 128-bit tag.
        gcm.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, Arrays.copyOf(key, 12)));
        JSONObject data = new JSONObject(new String(gcm.doFinal(Base64.decode(h[1], 0)), "UTF-8"));
        // The decrypted sdkData carries the package name, and "1" as the network type on this
        // cellular setup.
        assertEquals(ctx.getPackageName() + " 1", data.getString("packageName") + " " + data.getString("networkType"));
    }

    @Test
    public void gatewayRequestFailureCodes() throws Exception {
        send(null);
        // Params that cannot be parsed fail with 102203 before any network check.
        assertEquals("102203 ", next());
        shadowOf(cm).setActiveNetworkInfo(null);
        send(url("/gw"));
        // No active network gives 102101.
        assertEquals("102101 ", next());
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.SIM_STATE_ABSENT, true);
        send(url("/gw"));
        // A mobile network with the SIM absent gives 200010.
        assertEquals("200010 ", next());
        network(ConnectivityManager.TYPE_WIFI, TelephonyManager.SIM_STATE_READY, false);
        send(url("/gw"));
        // Wi-Fi with mobile data switched off gives 102103.
        assertEquals("102103 ", next());
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.SIM_STATE_READY, true);
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // The port is free but closed, so the connection is refused.
        closed.close();
        send("https://127.0.0.1:" + closed.getLocalPort() + "/gw");
        // A refused connection gives 102102 and logs one exception. No case reached the server.
        assertEquals("102102 ", next());
        assertEquals(1, m.getLogReport().exceptions.size());
        assertTrue(hits.isEmpty());
    }

    @Test
    public void networkSwitchSendsOnceOnFirstAvailableFailsWhenUnavailableAndKeepsCrash() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, TelephonyManager.SIM_STATE_READY, true);
        RetryScheduler rs = RetryScheduler.obtain(ctx);
        send(url("/sw"));
        // On Wi-Fi the request waits for a cellular network. send left the scheduler's callback in
        // place.
        NetworkRequestCallback cb = (NetworkRequestCallback) rs.networkCallback;
        cb.onAvailable(new Net(77));
        // The second onAvailable finds the request already sent, so only one hit arrives.
        cb.onAvailable(new Net(77));
        assertEquals("200 " + reply, next());
        assertEquals("/sw", hit()[0]);
        assertTrue(hits.isEmpty());
        send(url("/sw"));
        ((NetworkRequestCallback) rs.networkCallback).onUnavailable();
        // With no network, the request fails with 102508 and the switch-failure message.
        assertEquals("102508 数据网络切换失败", next());
        send(url("/sw"));
        NetworkRequestCallback crashing = (NetworkRequestCallback) rs.networkCallback;
        // The crash runs on its own thread. The check reads the Error from the log report, not
        // from a thrown exception.
        Thread t = new Thread(() -> crashing.onAvailable(new Net(99)));
        t.start();
        t.join();
        assertEquals("java.lang.Error: crash", String.valueOf(m.getLogReport().exceptions.get(0)));
    }

    WifiNetworkCallback wifi(Network n) {
        RecordMethodHandler r = new RecordMethodHandler();
        r.permissionState = new AtomicBoolean();
        r.channelArgs = m;
        r.activity = new EventSink() {
            public void onFailure(RequestFailure l) {
                // Failures and responses both go into results as "code text", so one queue serves
                // both outcomes.
                results.add(l.code + " " + l.message);
            }

            public void onResponse(HttpResponse l) {
                results.add(l.code + " " + l.body);
            }
        };
        r.context = new HttpRequest(url("/wifi"), null, "GET", "t1");
        r.receiverHolder = new TaggedDelegate(LoginCore.loadPublicKeys(), 0);
        r.recorders = new WrapperHolder(cm, 0);
        // Net 77 gets transport type 0, cellular. Any other id gets 1, Wi-Fi.
        shadowOf(cm).setNetworkCapabilities(n, shadowOf(ShadowNetworkCapabilities.newInstance()).addTransportType(n.netId == 77 ? 0 : 1));
        return new WifiNetworkCallback(new WrapperHolder(cm, 0), r);
    }

    @Test
    public void wifiCallbackPostsOnceOverCellularAndReportsNoCellular() throws Exception {
        WifiNetworkCallback w = wifi(new Net(77));
        w.onAvailable(new Net(77));
        // The repeated availability must not post a second time. The 500 ms poll confirms that no
        // second result comes.
        w.onAvailable(new Net(77));
        assertEquals("200 " + reply, next());
        assertEquals("/wifi", hit()[0]);
        assertNull(results.poll(500, TimeUnit.MILLISECONDS));
        wifi(new Net(78)).onAvailable(new Net(78));
        // A network that is not cellular fails with 102508 and sends nothing.
        assertEquals("102508 数据网络切换失败", next());
        assertTrue(hits.isEmpty());
    }

    @Test
    public void logUploadPostsReportListsExceptionsOnceAndCountsFailures() throws Exception {
        m.putString("appid", "a1");
        m.getLogReport().exceptions.add(new IllegalStateException("boom"));
        SharedPreferences sp = ctx.getSharedPreferences("ssoconfigs", 0);
        // The counter is stored under the MD5 of its name in the ssoconfigs preferences.
        sp.edit().putInt(CryptoUtils.md5("logFailTimes"), 1).commit();
        reply = "{\"resultCode\":\"200\"}";
        new NetworkTask(m, ctx, "102102").run();
        String[] h = hit();
        JSONObject header = new JSONObject(h[3]).getJSONObject("header"), log = log(h);
        assertEquals("/log/logReport 102102 a1", h[0] + " " + log.getString("log") + " " + log.getString("appId"));
        // sign is MD5 of appid + msgid + systemtime + "2.0".
        assertEquals(CryptoUtils.md5("a1" + header.getString("msgid") + header.getString("systemtime") + "2.0"), header.getString("sign"));
        assertTrue(log.getJSONArray("exceptionStackTrace").getJSONObject(0).getString("message").contains("boom"));
        // A reply other than 103000 counts as a failed upload, so the count goes from 1 to 2.
        assertEquals(2, sp.getInt(CryptoUtils.md5("logFailTimes"), 0));
        reply = "{\"resultCode\":\"103000\"}";
        new NetworkTask(m, ctx, "103000").run();
        // The second upload no longer lists the exception, and 103000 resets the failure count to
        // 0.
        assertFalse(log(hit()).has("exceptionStackTrace"));
        assertEquals(0, sp.getInt(CryptoUtils.md5("logFailTimes"), 0));
        StackTraceEvent ev = new StackTraceEvent();
        ev.event = new JSONObject().put("e", 1);
        // Kind 0 with a stack-trace event uploads the event object under log.event.
        new WorkerTask(ev, m, 0).run();
        assertEquals("{\"e\":1}", log(hit()).getString("event"));
    }

    @Test
    public void sessionLogUploadWaitsOutTheLogCloseInterval() throws Exception {
        SharedPreferences sp = ctx.getSharedPreferences("ssoconfigs", 0);
        // A close time of now makes the session finish skip the upload, so no hit arrives within a
        // second. A close time of 0 lets it through.
        sp.edit().putLong(CryptoUtils.md5("logCloseTime"), System.currentTimeMillis()).commit();
        new SessionTimer(m, ctx, (c, s, d) -> results.add(c), 30000).finish(103000, "ok");
        assertEquals("103000", next());
        assertNull(hits.poll(1, SECONDS));
        sp.edit().putLong(CryptoUtils.md5("logCloseTime"), 0L).commit();
        new SessionTimer(m, ctx, (c, s, d) -> results.add(c), 30000).finish(103000, "ok");
        assertEquals("/log/logReport", hit()[0]);
    }

    @Test
    public void configFetchPostsSignedRequestOnceAtATimeAndApplies103000() throws Exception {
        CryptoUtils.putString("AID", "aid1");
        m.putString("appid", "a1");
        reply = "{\"resultCode\":\"103000\",\"data\":{\"config_host\":\"h2\"}}";
        ConfigState cs = new ConfigState(null);
        cs.loading = true;
        // While a fetch is in progress a new one does nothing, so no request is sent.
        new WorkerTask(cs, m, 1).run();
        assertTrue(hits.isEmpty());
        cs.loading = false;
        new WorkerTask(cs, m, 1).run();
        String[] h = hit();
        JSONObject b = new JSONObject(h[3]);
        // sign is MD5 of aid + appid + type, here "aid1" + "a1" + "0".
        assertEquals("/client/uniConfig aid1 0 a1 " + CryptoUtils.md5("aid1a10"),
                String.join(" ", h[0], b.getString("aid"), b.getString("type"), b.getString("appid"), b.getString("sign")));
        // A 103000 reply applies config_host as the new host and ends the loading state.
        assertEquals("h2", ((ServerConfig) cs.config).host);
        assertFalse(cs.loading);
    }

    /** The page-options host is a literal: a loopback CONNECT proxy (this test's ProxySelector) takes it to the server. */
    @Test
    public void pageOptionsPostsSha256SignedRequest() throws Exception {
        ServerSocket proxy = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket c = proxy.accept(); Socket s = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
                InputStream in = c.getInputStream();
                StringBuilder sb = new StringBuilder();
                while (sb.indexOf("\r\n\r\n") < 0) sb.append((char) in.read());
                // Records the CONNECT request line. The test then checks the fixed host the client
                // asked for.
                results.add(sb.substring(0, sb.indexOf("\r\n")));
                // Answers 200 so the client starts TLS through the tunnel. That TLS ends at the
                // local server, accepted by the settings from setUp.
                c.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes());
                new Thread(() -> {
                    try {
                        s.getInputStream().transferTo(c.getOutputStream());
                    } catch (IOException e) {
                    }
                }).start();
                // Pipes client to server on this thread, and server to client on the inner thread,
                // until either side closes.
                in.transferTo(s.getOutputStream());
            } catch (IOException e) {
            }
        }).start();
        ProxySelector old = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI u) {
                // Only https URIs go through the proxy. Others connect directly.
                return List.of("https".equals(u.getScheme()) ? new Proxy(Proxy.Type.HTTP, proxy.getLocalSocketAddress()) : Proxy.NO_PROXY);
            }

            public void connectFailed(URI u, SocketAddress a, IOException e) {
            }
        });
        m.putString("appid", "a1");
        m.putString("traceId", "t1");
        m.putString("appkey", "k1");
        try {
            new WorkerTask(new PluginHandler(NetworkClient.getInstance()), ctx, m, m).run();
        } finally {
            // Restored in finally, so a failure does not leave the JVM-wide selector pointing at a
            // closed proxy.
            ProxySelector.setDefault(old);
            proxy.close();
        }
        assertEquals("CONNECT onekey2.cmpassport.com:443 HTTP/1.1", next());
        String[] h = hit();
        JSONObject b = new JSONObject(h[3]);
        // sign is Base64 of SHA-256 over "1.0" + traceId + appId + nonce + appkey.
        byte[] d = MessageDigest.getInstance("SHA-256").digest(("1.0t1a1" + b.getString("nonce") + "k1").getBytes("UTF-8"));
        assertEquals("/unisdk/getSdkPageOption a1 " + Base64.encodeToString(d, Base64.NO_WRAP), h[0] + " " + b.getString("appId") + " " + b.getString("sign"));
    }

    @Test
    public void scripCacheStoresEncryptedScripWithTimeVersionAndSimKey() {
        // With no stored context, the task must still find the preferences through the context it
        // is given.
        CryptoUtils.appContext = null; // the first call of a process that has no store context yet
        new WorkerTask(ctx, "scrip-1", "s", "sim-1").run();
        SharedPreferences sp = ctx.getSharedPreferences("ssoconfigs", 0);
        // The stored value differs from the plain scrip. The default is the plain scrip too, so a
        // missing key also fails.
        assertNotEquals("scrip-1", sp.getString(CryptoUtils.md5("phonescripcache"), "scrip-1"));
        assertEquals("scrip-1", Logger.getScrip(ctx));
        // The start time equals Logger.timestamp, the version is 1 and the SIM key is stored as
        // given.
        assertEquals(Logger.timestamp + " 1 sim-1", sp.getLong(CryptoUtils.md5("phonescripstarttime"), 0) + " "
                + sp.getInt(CryptoUtils.md5("phonescripversion"), 0) + " " + sp.getString(CryptoUtils.md5("pre_sim_key"), ""));
        TaggedDelegate e = CryptoUtils.openEditor();
        e.removeKey("pre_sim_key");
        e.saveEdits();
        // Removing a key through the editor takes effect once saveEdits is called.
        assertFalse(sp.contains(CryptoUtils.md5("pre_sim_key")));
    }

    /** handleResult twice on one holder: the result must come once and the holder's executor stop. */
    JSONObject deliver(int type, int status, String response) throws Exception {
        TaggedHolder h = new TaggedHolder(null, null, null, 11);
        h.listener = new WrapperHolder((ResultCallback) results::add, 0);
        ScheduledExecutorService ex = Executors.newSingleThreadScheduledExecutor();
        h.extra = ex;
        TaggedDelegate d = new TaggedDelegate(h, 0);
        d.handleResult(type, status, response);
        d.handleResult(type, status, response);
        // The first delivery shuts the holder's executor down. Exactly one result is queued, so
        // the second handleResult is dropped.
        assertTrue(ex.isShutdown());
        JSONObject r = new JSONObject(results.poll());
        assertNull(results.poll());
        return r;
    }

    @Test
    public void resultDeliveryDecryptsCode100AndDeliversOnce() throws Exception {
        AuthConfig.secretKey = "0123456789abcdeffedcba9876543210";
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key is the last 16 characters of secretKey and the IV is the first 16. The data is
        // URL-encoded JSON, encrypted with AES-CBC and Base64 encoded.
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("fedcba9876543210".getBytes(), "AES"), new IvParameterSpec("0123456789abcdef".getBytes()));
        String data = Base64.encodeToString(c.doFinal(URLEncoder.encode("{\"token\":\"tk\"}", "UTF-8").getBytes()), Base64.NO_WRAP);
        // With type 24 and code 100, data is decrypted into resultData, and exp is set in the
        // future.
        JSONObject r = deliver(24, 1, new JSONObject().put("code", 100).put("msg", "ok").put("data", data).put("seq", "s1").toString());
        assertEquals("100 ok s1 tk", r.get("resultCode") + " " + r.get("resultMsg") + " " + r.get("seq") + " " + r.getJSONObject("resultData").get("token"));
        assertTrue(r.getLong("exp") > System.currentTimeMillis());
    }

    @Test
    public void resultDeliveryPassesOtherCodesAndStatusAndReportsBadReplies() throws Exception {
        AuthConfig.secretKey = "short";
        // Code 103 passes msg, data and seq through unchanged, even with an unusable key.
        JSONObject r = deliver(2, 1, "{code:103,msg:bad,data:d,seq:s2}");
        assertEquals("103 bad d s2", r.get("resultCode") + " " + r.get("resultMsg") + " " + r.get("resultData") + " " + r.get("seq"));
        r = deliver(2, 7, "raw");
        // A status other than 1 becomes the result code, the raw reply becomes the message and a
        // 32-character seq is made.
        assertEquals("7 raw 32", r.get("resultCode") + " " + r.get("resultMsg") + " " + r.getString("seq").length());
        assertEquals(410002, deliver(2, 1, "not json").getInt("resultCode"));
        // A reply that is not JSON, or code 100 whose data cannot be decrypted, gives 410002.
        assertEquals(410002, deliver(2, 1, "{code:100,data:x}").getInt("resultCode"));
        WrapperHolder w = new WrapperHolder((ResultCallback) results::add, 0);
        w.sendJsonResult(1, 5, "m", "p", "s");
        // On one holder only the first sendJsonResult is delivered. The second, with code 6, is
        // dropped.
        w.sendJsonResult(1, 6, "m", "p", "s");
        assertEquals(5, new JSONObject(results.poll()).getInt("resultCode"));
        assertNull(results.poll());
    }
}
