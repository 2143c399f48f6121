/*
 * Runs one POST on the calling thread and reports to the callback: onResponse with status, headers
 * and body text for any reply, or onFailure when an IOException stops it.
 */
package com.fyber.fairbid.http.request;

import com.fyber.fairbid.http.body.JsonRequestBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** POSTs the JSON body and hands the reply, with lower-case header names, to the callback. */
public final class HttpRequestTask implements Runnable {
    /**
     * Used for both connecting and each read, so a slow reply can fail after 10 seconds of
     * silence.
     */
    static final int TIMEOUT_MILLIS = 10_000;
    private final String url;
    private final JsonRequestBody body;
    private final HttpRequest.Callback callback;

    HttpRequestTask(String url, JsonRequestBody body, HttpRequest.Callback callback) {
        this.url = url;
        this.body = body;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Stays 0 when the failure happens before a status is read, e.g. a refused connection.
        int statusCode = 0;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", JsonRequestBody.CONTENT_TYPE);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes());
            }
            statusCode = connection.getResponseCode();
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection gives the status line a null name, so it is skipped, as are
                // names with no values; for repeated headers only the first value is kept, under
                // its lower-case name.
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    headers.put(header.getKey().toLowerCase(Locale.ENGLISH), header.getValue().get(0));
                }
            }
            // Statuses of 400 and above have their body on the error stream, which may be null;
            // the body is then empty.
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    for (int read; (read = stream.read(buffer)) != -1; ) {
                        text.write(buffer, 0, read);
                    }
                }
            }
            // Decoded as UTF-8 whatever charset the reply names.
            callback.onResponse(statusCode, headers, text.toString(StandardCharsets.UTF_8.name()));
        } catch (IOException e) {
            // A body read that fails after the status is known reports that status, not 0.
            callback.onFailure(statusCode, e);
        }
    }
}
