// Stand-in for the maker's framework: layout inflation and sp to px.
package com.babaybus.android.fw.helper;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

public class ResourceHelper {

    public static View loadLayout(Context context, int layoutResId) {
        return LayoutInflater.from(context).inflate(layoutResId, null);
    }

    public static int getPxFromSp(float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                AppContext.get().getResources().getDisplayMetrics()) + 0.5f);
    }
}
