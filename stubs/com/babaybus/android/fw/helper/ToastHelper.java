// Stand-in for the maker's framework: short toasts with the application context.
package com.babaybus.android.fw.helper;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastHelper {

    public static void showToast(int resId) {
        showToast(AppContext.get().getString(resId));
    }

    public static void showToast(final String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(AppContext.get(), text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppContext.get(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
