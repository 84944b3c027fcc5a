// Stand-in for the maker's framework: finds the application context without any Activity (for the helpers).
package com.babaybus.android.fw.helper;

import android.content.Context;

/**
 * 取当前进程的 Application（系统启动广播中也可用）；每次都重新取，不缓存。
 */
final class AppContext {

    private AppContext() {
    }

    static Context get() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app instanceof Context) {
                return (Context) app;
            }
        } catch (Exception e) {
            throw new IllegalStateException("无法取得 Application", e);
        }
        throw new IllegalStateException("Application 还未创建");
    }
}
