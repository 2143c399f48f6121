/*
 * A one-shot future guarded by its own monitor: set or setException fills value or error once and
 * wakes threads blocked in get, and listeners queue in pending until then. Completion copies and
 * clears the queue inside the lock but runs it outside, so listener dispatch never holds the lock.
 * Each listener is posted to the executor it was added with, receiving the final value and error.
 */
package com.fyber.fairbid.common.concurrency;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A future completed once, by set or setException. Listeners run on the executor they were added
 * with, also when added after completion.
 */
public final class SettableFuture<V> {
    private final List<Runnable> pending = new ArrayList<>();
    /**
     * Once true it never resets, so only the first completion takes effect.
     */
    private boolean done;
    private V value;
    private Throwable error;

    public interface Listener<V> {
        void onComplete(V result, Throwable error);
    }

    public static <V> SettableFuture<V> create() {
        return new SettableFuture<>();
    }

    /** Returns whether this call completed the future. */
    public boolean set(V result) {
        return complete(result, null);
    }

    /** Returns whether this call completed the future. */
    public boolean setException(@NonNull Throwable throwable) {
        return complete(null, throwable);
    }

    private boolean complete(V result, Throwable throwable) {
        List<Runnable> toRun;
        synchronized (this) {
            // A later set or setException, e.g. a timeout after a success, changes nothing and
            // returns false.
            if (done) {
                return false;
            }
            done = true;
            value = result;
            error = throwable;
            // Wakes threads waiting in either get.
            notifyAll();
            toRun = new ArrayList<>(pending);
            pending.clear();
        }
        // Runs in the order listeners were added, on the completing thread; each only posts to its
        // executor.
        for (Runnable runnable : toRun) {
            runnable.run();
        }
        return true;
    }

    public void addListener(final Listener<V> listener, final Executor executor) {
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(value, error);
                    }
                });
            }
        };
        synchronized (this) {
            if (!done) {
                pending.add(notify);
                return;
            }
        }
        // Already complete: posts to the executor straight away from the caller's thread.
        notify.run();
    }

    public synchronized boolean isDone() {
        return done;
    }

    public synchronized V get() throws InterruptedException, ExecutionException {
        while (!done) {
            wait();
        }
        return outcome();
    }

    public synchronized V get(long time, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        long deadline = System.nanoTime() + unit.toNanos(time);
        while (!done) {
            long left = deadline - System.nanoTime();
            // The remaining time is recomputed on each pass so spurious wake-ups do not extend the
            // wait; a zero or negative time fails at once unless already done.
            if (left <= 0) {
                throw new TimeoutException("Timed out after " + unit.toMillis(time) + " ms");
            }
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
        return outcome();
    }

    private V outcome() throws ExecutionException {
        // A failed future throws with its error as the cause; set(null) is a success that returns
        // null.
        if (error != null) {
            throw new ExecutionException(error);
        }
        return value;
    }
}
