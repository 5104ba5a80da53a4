package com.draritia.app.service;

import android.content.Intent;
import android.os.Message;

import com.draritia.app.power.WakeLockHelper;
import com.draritia.app.log.ErrorLogger;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 *  Abstract class to allow inherited classes to process one intent at a time making sure that
 *  the device does not go to sleep in between.
 */
public abstract class LockingService extends BaseService {
    // Used to make sure only one intent is processed at a time
    private final Lock serviceLock = new ReentrantLock();

    public abstract String getThreadName();

    @Override
    public void onCreate() {
        super.onCreate();
        // Started here so a handler exists before the first intent arrives.
        startWorkerThread(getThreadName());
    }

    public abstract void handleCommand(Intent intent, int startId);

    @Override
    protected void handleIntent(Intent intent, int startId) {
        try {
            // After onDestroy the handler is null; the resulting exception is caught and logged
            // below.
            Message msg = getWorkerHandler().obtainMessage();
            // what carries the startId and obj the intent, which may be null after a sticky
            // restart.
            msg.what = startId;
            msg.obj = intent;
            // Queued on the worker looper, so processMessage runs on the worker thread.
            getWorkerHandler().sendMessage(msg);
        } catch (Exception e) {
            ErrorLogger.logThrowable(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopWorkerThread();
    }

    @Override
    protected void processMessage(Message msg) {
        serviceLock.lock();
        // The wake lock keeps the device awake while one command runs; finally releases it and
        // then the lock, in reverse order, even when handleCommand throws.
        WakeLockHelper.forService(this, getThreadName()).acquire();
        try {
            handleCommand((Intent) msg.obj, msg.what);
        } catch (Exception e) {
            ErrorLogger.logThrowable(e);
        } finally {
            WakeLockHelper.forService(this, getThreadName()).release();
            serviceLock.unlock();
        }
    }
}
