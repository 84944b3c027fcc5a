/*
 * Sets up a guide screen in the given activity. init finds vp_guide and ll_indicator in the
 * activity's current layout, fills the pager with the given pages and builds one indicator view
 * per page. A page-change listener then recolours the indicators. The shape set through
 * setmShapeType decides the indicator size when init runs and the drawable shape at every
 * recolour, so changing it after init changes the shape but not the size.
 */
package com.ralbetec.babybus.nursingplan.widget;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.ralbetec.babybus.nursingplan.R;
import com.ralbetec.babybus.nursingplan.main.adapter.GuideViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页控制：把页面放进 ViewPager（vp_guide），并在 ll_indicator 中显示页面指示符
 */
public class GuideContoler {

	/** 指示符形状 */
	public enum ShapeType {
		RECT, OVAL
	}

	// 当前页指示符颜色
	private static final int COLOR_SELECTED = 0xFFFF7F96;
	// 其它页指示符颜色
	private static final int COLOR_NORMAL = 0xFFCCCCCC;

	private final Activity activity;
	private ShapeType mShapeType = ShapeType.OVAL;
	private final List<View> indicators = new ArrayList<View>();

	public GuideContoler(Activity activity) {
		this.activity = activity;
	}

	public void setmShapeType(ShapeType shapeType) {
		this.mShapeType = shapeType;
	}

	/**
	 * 初始化引导页
	 * 
	 * @param views 各个页面
	 */
	public void init(List<View> views) {
		ViewPager viewPager = (ViewPager) activity.findViewById(R.id.vp_guide);
		LinearLayout llIndicator = (LinearLayout) activity.findViewById(R.id.ll_indicator);

		// 指示符
		llIndicator.removeAllViews();
		// Cleared together with the container, so a second init does not keep indicators from an
		// earlier call.
		indicators.clear();
		// RECT gives 16x4dp bars and OVAL gives 8x8dp dots; at a density of 2.0 a dot is 16x16 px.
		int width = dp2px(mShapeType == ShapeType.RECT ? 16 : 8);
		int height = dp2px(mShapeType == ShapeType.RECT ? 4 : 8);
		int margin = dp2px(4);
		for (int i = 0; i < views.size(); i++) {
			View indicator = new View(activity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
			params.setMargins(margin, 0, margin, 0);
			llIndicator.addView(indicator, params);
			indicators.add(indicator);
		}

		viewPager.setAdapter(new GuideViewPagerAdapter(views));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectIndicator(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Marks the starting page, because onPageSelected does not fire for the page shown first.
		selectIndicator(viewPager.getCurrentItem());
	}

	/**
	 * 标出当前页的指示符
	 */
	@SuppressWarnings("deprecation")
	private void selectIndicator(int position) {
		for (int i = 0; i < indicators.size(); i++) {
			// A new drawable is made for each view on every call; a position outside the list
			// leaves every indicator in the normal colour.
			indicators.get(i).setBackgroundDrawable(createShape(i == position ? COLOR_SELECTED : COLOR_NORMAL));
		}
	}

	private GradientDrawable createShape(int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(mShapeType == ShapeType.RECT ? GradientDrawable.RECTANGLE : GradientDrawable.OVAL);
		drawable.setColor(color);
		return drawable;
	}

	private int dp2px(float dp) {
		// The cast truncates: 8dp at a density of 1.33 is 10.64 and becomes 10 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				activity.getResources().getDisplayMetrics());
	}
}
