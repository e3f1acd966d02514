package com.pelsanix.consumer.core.utility;

import rx.functions.Action0;

public class ThreadingUtility {

    /*
     * Use this for jobs that happen on the UI thread, but you don't really care
     * about the result. This will execute on a secondary background thread.
     */
    public static void runTaskOnBackgroundThread(Action0 task) {
        // Plain unmanaged thread per call, with no pooling; exceptions end that thread only.
        new Thread(() -> task.call()).start();
    }
}
