package com.draritia.app.task;

/**
 * Runs doInBackground on a new thread; it receives the time in ms at which the task was started.
 */
public abstract class BackgroundTask {

    public abstract Object doInBackground(long startTime);

    public void start() {
        final long startTime = System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                doInBackground(startTime);
            }
        }, getClass().getSimpleName()).start();
    }

    public void execute() {
        start();
    }
}
