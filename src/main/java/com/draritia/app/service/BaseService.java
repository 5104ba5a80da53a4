/*
 * Base for services that look up the foreground start and stop methods by reflection in onCreate.
 * Both the older onStart entry point and onStartCommand pass every start request to handleIntent.
 * Subclasses can run a HandlerThread through startWorkerThread, and messages sent to workerHandler
 * reach processMessage on that thread. stopWorkerThread needs an earlier startWorkerThread,
 * because it dereferences the saved thread.
 */
package com.draritia.app.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.draritia.app.log.ErrorLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class BaseService extends Service {
    private Method startForegroundMethod;
    private Method stopForegroundMethod;

    private Object[] startForegroundArgs = new Object[2];
    /**
     * Reused on each stopForegroundCompat call, with slot 0 overwritten before every invoke.
     */
    private Object[] stopForegroundArgs = new Object[1];

    private static final Class[] foregroundSignature = {int.class, Notification.class};
    private static final Class[] stopForegroundSignature = {boolean.class};
    protected HandlerThread workerThread = null;
    protected WorkerHandler workerHandler = null;

    protected final class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseService.this.processMessage(msg);
        }
    }

    @Override
    public void onCreate() {
        try {
            // getMethod also finds inherited public methods, so Service's methods are found
            // through the concrete subclass. If either lookup fails, the catch clears both fields
            // together.
            startForegroundMethod = getClass().getMethod("startForeground", foregroundSignature);
            stopForegroundMethod = getClass().getMethod("stopForeground", stopForegroundSignature);
        } catch (NoSuchMethodException e) {
            // running on an older platform.
            stopForegroundMethod = null;
            startForegroundMethod = null;
        }
    }

    /**
     * Called through WorkerHandler.handleMessage, on the worker thread.
     */
    protected abstract void processMessage(Message msg);

    protected abstract void handleIntent(Intent intent, int startId);

    @Override
    public void onStart(Intent intent, int startId) {
        handleIntent(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent, startId);
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    /**
     * This is a wrapper around the new stopForeground method, using the older
     * APIs if it is not available.
     */
    public final void stopForegroundCompat(int id) {
        if (stopForegroundMethod != null) {

            // true removes the notification as well as leaving the foreground state.
            stopForegroundArgs[0] = true;
            try {
                stopForegroundMethod.invoke(this, stopForegroundArgs);
            } catch (InvocationTargetException e) {
                ErrorLogger.logThrowable(e);
            } catch (IllegalAccessException e) {
                // Should not happen.
                ErrorLogger.logThrowable(e);
            }
            // Returning here keeps the older setForeground path from also running.
            return;
        }

        // Fall back on the old API.
        try {
            // false tells the older setForeground to drop foreground status. Any failure,
            // including the method not existing, is logged and ignored.
            stopForegroundArgs[0] = false;
            getClass().getMethod("setForeground", Boolean.TYPE)
                    .invoke(this, stopForegroundArgs);
        } catch (Throwable e) {
            ErrorLogger.logThrowable(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Each handled branch leaves workerHandler on a live looper. A missing or terminated thread is
     * replaced, a NEW thread is started, and a WAITING thread, which is idle in its loop, keeps
     * its looper. Any other state, such as RUNNABLE, leaves both fields as they are.
     */
    protected void startWorkerThread(String tag) {
        if (workerThread == null) {
            workerThread = new HandlerThread(tag);
            workerThread.start();
            workerHandler = new WorkerHandler(workerThread.getLooper());
        } else if (workerThread.getState() == Thread.State.NEW) {
            workerThread.start();
            workerHandler = new WorkerHandler(workerThread.getLooper());
        } else if (workerThread.getState() == Thread.State.WAITING) {
            workerHandler = new WorkerHandler(workerThread.getLooper());
        } else if (workerThread.getState() == Thread.State.TERMINATED) {
            workerThread = new HandlerThread(tag);
            workerThread.start();
            workerHandler = new WorkerHandler(workerThread.getLooper());
        }
    }

    protected void stopWorkerThread() {
        // The fields are cleared before quitting, so later getWorkerHandler calls return null
        // rather than a handler on a dead looper. quit also discards messages that are still
        // pending.
        workerHandler = null;
        HandlerThread snap = workerThread;
        workerThread = null;
        snap.quit();
        snap.interrupt();
    }

    protected WorkerHandler getWorkerHandler() {
        return workerHandler;
    }
}
