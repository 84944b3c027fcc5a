// Stand-in for the maker's framework: the callbacks of a delayed task (run by DelayTaskHelper).
package com.babaybus.android.fw;

/**
 * 延时任务：onPreExecute 立即执行，延时到后在主线程执行 onProgressUpdate、onPostExecute
 */
public class DelayTask {

    private DelayTask() {
    }

    public interface OnDelayExecuteListener {
        void onPreExecute();

        void onProgressUpdate();

        void onPostExecute();
    }
}
