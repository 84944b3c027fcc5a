/*
 * Button that applies the app-wide AppApplication.TEXT_TYPE typeface in every constructor, so
 * code-built and XML-inflated buttons share one font.
 */
package com.ralbetec.babybus.nursingplan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.ralbetec.babybus.nursingplan.base.AppApplication;

/**
 * 自定义Button，用来统一字体
 */
public class CustomButton extends Button {
    public CustomButton(Context context) {
        super(context);
        // 设置字体
        setTypeface();
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 设置字体
        setTypeface();
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 设置字体
        setTypeface();
    }

    /**
     * 设置字体
     */
    private void setTypeface() {
        // When no shared typeface is set, the current one, whether from the style or the default,
        // is applied again; TEXT_TYPE is read only at construction, so changing it later leaves
        // existing buttons as they are.
        if (AppApplication.TEXT_TYPE == null) {
            setTypeface(this.getTypeface());
        } else {
            setTypeface(AppApplication.TEXT_TYPE);
        }
    }
}
