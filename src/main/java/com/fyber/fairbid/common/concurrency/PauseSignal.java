package com.fyber.fairbid.common.concurrency;

import java.util.ArrayList;
import java.util.List;

/** Tells whether work is paused, and runs what waited for it once it resumes. */
public class PauseSignal {
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean paused;

    public synchronized boolean isPaused() {
        return paused;
    }

    public synchronized void pause() {
        paused = true;
    }

    public void resume() {
        List<Runnable> toRun;
        synchronized (this) {
            paused = false;
            toRun = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable task : toRun) {
            task.run();
        }
    }

    /** Runs the task now when not paused, else once resumed. */
    void runWhenResumed(Runnable task) {
        synchronized (this) {
            if (paused) {
                waiting.add(task);
                return;
            }
        }
        task.run();
    }
}
