// Stand-in for the maker's framework: runs a DelayTask's callbacks, the delayed ones on the main looper.
package com.babaybus.android.fw.helper;

import android.os.Handler;
import android.os.Looper;

import com.babaybus.android.fw.DelayTask;

public class DelayTaskHelper {

    /**
     * onPreExecute 立即执行；delayMillis 之后在主线程执行 onProgressUpdate、onPostExecute
     */
    public static void doDelayTask(long delayMillis, final DelayTask.OnDelayExecuteListener listener) {
        if (listener == null) {
            return;
        }
        listener.onPreExecute();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onProgressUpdate();
                listener.onPostExecute();
            }
        }, delayMillis);
    }
}
