/*
 * Builds each URL from base() plus a path, sends GET or POST through HttpURLConnection and reads
 * the whole reply as UTF-8 text. get puts an optional parameter into the query string and post
 * sends it as a JSON body. Both turn any I/O failure into the error string.
 */
package com.jaldelio.lucky_draw.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The main backend's transport: each call is synchronous and answers the response body, or
 * "REQUEST_ERROR_TIMEOUT" when the request fails. The base URL is the system property
 * server.url, or the app's host.
 */
public class http {
    private static final String REQUEST_ERROR_TIMEOUT = "REQUEST_ERROR_TIMEOUT";
    private static final int TIMEOUT_MILLIS = 20000;

    public static String base() {
        // Read on every call, so changing the property redirects later requests.
        return System.getProperty("server.url", "http://game.example");
    }

    /** A non-empty param travels in the query as "param". */
    public static String get(String path, String param) {
        try {
            if (param != null && param.length() > 0) {
                // Appends with & when the path already has a query, e.g. /list?page=2 with param
                // "a b" becomes /list?page=2&param=a+b.
                path += (path.contains("?") ? "&" : "?") + "param=" + URLEncoder.encode(param, "UTF-8");
            }
            return request("GET", path, null);
        } catch (IOException e) {
            return REQUEST_ERROR_TIMEOUT;
        }
    }

    /** param is the JSON body. */
    public static String post(String path, String param) {
        try {
            // A null param is sent as an empty body, so a POST always writes output.
            return request("POST", path, param == null ? "" : param);
        } catch (IOException e) {
            return REQUEST_ERROR_TIMEOUT;
        }
    }

    private static String request(String method, String path, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(base() + path).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setRequestMethod(method);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Codes of 400 and above are read from the error stream, so an error page's body is
            // returned as a normal result rather than as the error string.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            // With no stream, e.g. an error reply with no body, the result is the empty string.
            if (in != null) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    result.write(buffer, 0, n);
                }
                in.close();
            }
            return result.toString("UTF-8");
        } finally {
            // disconnect runs even when the request fails, releasing the connection.
            conn.disconnect();
        }
    }
}
