package com.elsalix.writesmsbyvoice.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the promo server at AppConfig.baseUrl. Requests run on the calling thread, so callers
 * start their own.
 */
public class ApiClient {

    public interface ResponseCallback {
        void onSuccess(int statusCode, String body);

        void onFailure(int statusCode, String message);
    }

    /**
     * Requests baseUrl + path: a POST of the form-encoded body when post is true, else a GET.
     * A 2xx answer goes to onSuccess; any other answer, or no answer, to onFailure.
     */
    public static void request(String body, String path, boolean post, ResponseCallback callback) {
        HttpURLConnection connection = null;
        // This stays 0 when no response code was read, and onFailure then receives 0.
        int statusCode = 0;
        String responseBody;
        try {
            connection = (HttpURLConnection) new URL(AppConfig.baseUrl + path).openConnection();
            // Each limit is 15 s, for connecting and for each read, so a stalled server fails the
            // call instead of blocking its thread.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                // body must be non-null whenever post is true. It is sent as UTF-8.
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            statusCode = connection.getResponseCode();
            // The body is not read for a non-2xx answer, and the finally block still disconnects.
            if (statusCode < 200 || statusCode >= 300) {
                callback.onFailure(statusCode, connection.getResponseMessage());
                return;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            responseBody = bytes.toString("UTF-8");
        } catch (IOException e) {
            // This covers a bad URL, timeouts and broken streams. statusCode is 0 unless the
            // response code had already been read.
            callback.onFailure(statusCode, e.toString());
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // This runs after finally, so the connection is already closed, and an exception from
        // onSuccess is not turned into onFailure.
        callback.onSuccess(statusCode, responseBody);
    }
}
