/*
 * Queues each started task's doInBackground on one static single-thread executor. The value
 * doInBackground returns is ignored.
 */
package com.draritia.app.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs doInBackground off the calling thread on one background worker shared by all tasks, so
 * tasks run one at a time in the order they were started; it receives the time in ms at which the
 * task was started.
 */
public abstract class BackgroundTask {

    /**
     * The worker is a daemon thread, so a queued or running task never keeps the JVM from exiting.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "BackgroundTask");
                    thread.setDaemon(true);
                    return thread;
                }
            });

    public abstract Object doInBackground(long startTime);

    public void start() {
        // The start time is read on the caller before the task is queued. A task waiting behind
        // others therefore gets its start time, not the time it runs. Example: a task started at
        // 1000 behind a task that takes 500 ms still receives 1000.
        final long startTime = System.currentTimeMillis();
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                doInBackground(startTime);
            }
        });
    }

    /**
     * Same as start. Each call queues the task again, so calling it twice runs doInBackground
     * twice.
     */
    public void execute() {
        start();
    }
}
