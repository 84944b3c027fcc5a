/*
 * Measures every row at full height, so the list grows to show all rows instead of scrolling.
 */
package com.ralbetec.babybus.nursingplan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 显示全部行的ListView（放在另一个列表中时按全部内容计算高度）
 */
public class CustomListView extends ListView {

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不受限制，测量出所有行的总高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The shift by 2 keeps the size within the 30 bits that a MeasureSpec leaves beside its
		// mode bits.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
