package app.login;

import android.net.Network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * One SDK HTTPS request: its JSON body is body.toJson(), sent for POST with the traceId header,
 * over network when it is set. execute() leaves the status of the reply here.
 */
public final class HttpRequest {
    public final String url, method, traceId;
    public final Logger body;
    public Network network;
    public int responseCode = -1;

    public HttpRequest(String url, Logger body, String method, String traceId) {
        this.url = url;
        this.body = body;
        this.method = method;
        this.traceId = traceId;
    }

    /** Sends the request and returns the reply body (the error body for 4xx/5xx). */
    public String execute() throws IOException {
        URL u = new URL(url);
        HttpsURLConnection c = (HttpsURLConnection) (network != null ? network.openConnection(u) : u.openConnection());
        try {
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setUseCaches(false);
            c.setInstanceFollowRedirects(false);
            c.setRequestMethod(method);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("traceId", traceId == null ? "" : traceId);
            if ("POST".equalsIgnoreCase(method) && body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.toJson().toString().getBytes("UTF-8"));
                }
            }
            responseCode = c.getResponseCode();
            InputStream in = responseCode >= 400 ? c.getErrorStream() : c.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream s = in) {
                    byte[] b = new byte[2048];
                    for (int n; (n = s.read(b)) > 0; ) buf.write(b, 0, n);
                }
            }
            return buf.toString("UTF-8");
        } finally {
            c.disconnect();
        }
    }
}
