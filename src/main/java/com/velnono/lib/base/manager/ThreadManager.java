/*
 * A lazily created singleton Handler bound to the main looper, so work posted through get() runs
 * on the main thread; initMainThread records the calling thread for isMainThread to compare
 * against.
 */
package com.velnono.lib.base.manager;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager extends Handler {

    private ThreadManager() {
        super(Looper.getMainLooper());
    }

    private static ThreadManager instance;

    private static Thread mainThread;

    public static ThreadManager get() {

        if (instance != null) return instance;

        synchronized (ThreadManager.class) {
            if (instance == null)
                instance = new ThreadManager();
        }

        return instance;
    }

    public static void initMainThread() {

        mainThread = Thread.currentThread();
    }

    public static boolean isMainThread() {

        // Until initMainThread has run, mainThread is null and this returns false on every thread.
        return Thread.currentThread() == mainThread;
    }
}
