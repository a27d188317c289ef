/*
 * Sends one HTTPS request and returns its reply text: execute() opens the connection, sets 10 s
 * connect and read timeouts and JSON headers, writes the body for POST, records the status in
 * responseCode and reads the reply as UTF-8.
 */
package app.login;

import android.net.Network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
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
        URL address = new URL(url);
        // With network set, the connection is opened through that Network, so the request goes
        // over it instead of the default route.
        HttpsURLConnection connection = (HttpsURLConnection) (network != null ? network.openConnection(address) : address.openConnection());
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setUseCaches(false);
            // Redirects are not followed: a 3xx reply is returned with its own status and body.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("traceId", traceId == null ? "" : traceId);
            if ("POST".equalsIgnoreCase(method) && body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toJson().toString().getBytes("UTF-8"));
                }
            }
            // Stored before the body is read, so the status stays set even when reading the body
            // fails.
            responseCode = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream; when that stream is null
            // the method returns an empty string.
            InputStream in = responseCode >= HttpURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[2048];
                    for (int count; (count = stream.read(buffer)) > 0; ) {
                        reply.write(buffer, 0, count);
                    }
                }
            }
            return reply.toString("UTF-8");
        } finally {
            // Runs on success and on every exception, so the connection is released either way.
            connection.disconnect();
        }
    }
}
