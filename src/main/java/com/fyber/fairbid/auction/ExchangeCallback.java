package com.fyber.fairbid.auction;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.http.request.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Completes its future with the exchange's reply on a 2xx with a JSON body, and exceptionally
 * otherwise. It keeps the status code and the error for the auction's reports.
 */
public final class ExchangeCallback implements HttpRequest.Callback {
    private final SettableFuture<ExchangeResponse> future;
    public volatile int statusCode;
    public volatile Exception error;

    public ExchangeCallback(SettableFuture<ExchangeResponse> future) {
        this.future = future;
    }

    @Override
    public void onResponse(int code, Map<String, String> headers, String body) {
        statusCode = code;
        if (code == 204) {
            future.setException(new Exception("No fill (204)"));
        } else if (code < 200 || code >= 300) {
            future.setException(new Exception("The exchange replied with status " + code));
        } else {
            try {
                future.set(new ExchangeResponse(new JSONObject(body), headers));
            } catch (JSONException e) {
                error = e;
                future.setException(e);
            }
        }
    }

    /** The error is handed on as the cause of the future's error. */
    @Override
    public void onFailure(int code, Exception failure) {
        statusCode = code;
        error = failure;
        future.setException(new Exception("The exchange request failed", failure));
    }
}
