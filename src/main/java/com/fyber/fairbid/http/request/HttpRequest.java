package com.fyber.fairbid.http.request;

import com.fyber.fairbid.http.body.JsonRequestBody;

import java.util.Map;

/** Builds a POST request as a task for an executor. */
public final class HttpRequest {
    private HttpRequest() {
    }

    /** Told how the request ended: a reply (any status), or a failure before one. */
    public interface Callback {
        void onResponse(int statusCode, Map<String, String> headers, String body);

        void onFailure(int statusCode, Exception error);
    }

    public static Builder builder(String url) {
        return new Builder(url);
    }

    public static final class Builder {
        final String url;
        public Callback callback;
        JsonRequestBody body;

        Builder(String url) {
            this.url = url;
        }

        public Builder withBody(JsonRequestBody requestBody) {
            body = requestBody;
            return this;
        }

        public HttpRequestTask build() {
            return new HttpRequestTask(url, body, callback);
        }
    }
}
