/*
 * TextView that applies the app-wide AppApplication.TEXT_TYPE typeface in every constructor, so
 * all its instances share one font.
 */
package com.ralbetec.babybus.nursingplan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralbetec.babybus.nursingplan.base.AppApplication;

/**
 * 自定义Textview，用来统一字体
 */
public class CustomTextView extends TextView {
	public CustomTextView(Context context) {
		super(context);
		// 设置字体
		setTypeface();
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 设置字体
		setTypeface();
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 设置字体
		setTypeface();
	}

	/**
	 * 设置字体
	 */
	private void setTypeface() {
		// When TEXT_TYPE is null, the view's current typeface is kept; the value is read only
		// once, at construction.
		if(AppApplication.TEXT_TYPE == null){
			setTypeface(this.getTypeface());
		}else{
			setTypeface(AppApplication.TEXT_TYPE);
		}
	}
}
