/*
 * Lets a task wait on a PauseSignal: run executes it on the calling thread when not paused, and
 * otherwise registers it to be handed to the executor once resume is called.
 */
package com.fyber.fairbid.common.concurrency;

import java.util.concurrent.Executor;

/** Runs execute() now, or on the executor once the pause signal is no longer paused. */
public abstract class PausableRunnable implements Runnable {
    private final PauseSignal pauseSignal;
    private final Executor executor;

    public PausableRunnable(PauseSignal pauseSignal, Executor executor) {
        this.pauseSignal = pauseSignal;
        this.executor = executor;
    }

    public abstract void execute();

    @Override
    public final void run() {
        if (!pauseSignal.isPaused()) {
            execute();
        } else {
            // runWhenResumed checks the pause state again under its lock, so a resume between the
            // two checks still dispatches the task, through the executor, rather than losing it.
            pauseSignal.runWhenResumed(new Runnable() {
                @Override
                public void run() {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            execute();
                        }
                    });
                }
            });
        }
    }
}
