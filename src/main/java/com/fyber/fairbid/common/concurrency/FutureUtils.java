/*
 * Wraps a future so that it fails when a deadline passes first: a scheduled task and a listener on
 * the source race to complete the same result, and because a SettableFuture completes once, the
 * first wins and the other's call is ignored.
 */
package com.fyber.fairbid.common.concurrency;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class FutureUtils {
    private FutureUtils() {
    }

    /**
     * A future with the source's outcome, or failed once the time runs out. Its error carries the
     * original one, or a TimeoutException, as its cause.
     */
    public static <V> SettableFuture<V> withTimeout(SettableFuture<V> source, ScheduledExecutorService executor,
                                                    final long time, final TimeUnit unit) {
        final SettableFuture<V> result = SettableFuture.create();
        final ScheduledFuture<?> timeout = executor.schedule(new Runnable() {
            @Override
            public void run() {
                // The message gives the limit in milliseconds, e.g. 2 SECONDS gives "Timed out
                // after 2000 ms"; the source is not cancelled and may still finish later unseen.
                result.setException(new ExecutionException(new TimeoutException("Timed out after " + unit.toMillis(time) + " ms")));
            }
        }, time, unit);
        source.addListener(new SettableFuture.Listener<V>() {
            @Override
            public void onComplete(V value, Throwable error) {
                // Passing false lets a timeout task that is already running finish; its
                // setException then returns false.
                timeout.cancel(false);
                if (error != null) {
                    // Source errors are wrapped once here, so get() on the result throws an
                    // ExecutionException whose cause wraps the original.
                    result.setException(new ExecutionException(error));
                } else {
                    result.set(value);
                }
            }
        }, executor);
        return result;
    }
}
