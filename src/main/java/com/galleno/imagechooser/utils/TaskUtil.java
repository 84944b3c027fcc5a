/*
 * Runs the task on the shared thread pool, so several tasks can run at once.
 */
package com.galleno.imagechooser.utils;

import android.os.AsyncTask;

/**
 * 任务执行
 */
public class TaskUtil {

    /**
     * 在线程池中执行任务
     */
    public static void execute(AsyncTask<Void, ?, ?> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
