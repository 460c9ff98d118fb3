/*
 * Sends a JSON body by POST and returns the status code and body together. Each post opens one
 * connection and disconnects it before returning.
 */
package com.elmelia.ads.lw;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An HTTP POST of JSON content.
 */
class HttpPostRequest {
    /**
     * Used for both the connect and the read timeout, so each can take up to 10 s.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    private final String url;

    static class Response {
        final int responseCode;
        final String body;

        Response(int responseCode, String body) {
            this.responseCode = responseCode;
            this.body = body;
        }

        @Override
        public String toString() {
            return "HTTP " + responseCode + " " + body;
        }
    }

    HttpPostRequest(String url) {
        this.url = url;
    }

    Response post(String content) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            try {
                // Encoded as UTF-8 to match the charset named in Content-Type.
                out.write(content.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            int responseCode = connection.getResponseCode();
            // Status below 400 is read from the normal stream; 4xx and 5xx are read from the error
            // stream. If that stream is null, the body becomes "".
            InputStream in = responseCode < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
            return new Response(responseCode, in != null ? LVDOAdUtil.readStream(in) : "");
        } finally {
            // Runs even when the write or read throws; the IOException still reaches the caller.
            connection.disconnect();
        }
    }
}
