/*
 * Shows the first-run guide as three swipeable pages built from layouts, with no title bar.
 * initViewPager inflates the three layouts, hands them to a GuideContoler set to the rectangular
 * indicator shape, and wires the start button on the last page to slide to HomeActivity.
 */
package com.ralbetec.babybus.nursingplan.main.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.babaybus.android.fw.helper.NavigationHelper;
import com.babaybus.android.fw.helper.ResourceHelper;
import com.ralbetec.babybus.nursingplan.R;
import com.ralbetec.babybus.nursingplan.base.AppActivity;
import com.ralbetec.babybus.nursingplan.home.ui.HomeActivity;
import com.ralbetec.babybus.nursingplan.widget.GuideContoler;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页界面
 *
 */

public class GuideActivity extends AppActivity {
	private Button bt_start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_pager_main);
		// Swipe-back is off so the guide is not closed by the edge swipe gesture.
		setSwipeBackEnable(false);
		initializationData();
	}

	@Override
	protected void reload() {
		
	}

	@Override
	protected void initViews() {
		initViewPager();

	}

	private void initViewPager() {
		final GuideContoler contoler = new GuideContoler(this);
		// 设置引导页的指示符形状，分别是矩形和圆形
		contoler.setmShapeType(GuideContoler.ShapeType.RECT);
		// 加载引导页布局
		View view_first = ResourceHelper.loadLayout(getApplicationContext(), R.layout.activity_guide_first);
		View view_second = ResourceHelper.loadLayout(getApplicationContext(), R.layout.activity_guide_second);
		View view_third = ResourceHelper.loadLayout(getApplicationContext(), R.layout.activity_guide_third);
		// The order they are added in is the page order, so the start button ends up on the last
		// page.
		List<View> views = new ArrayList<View>();
		views.add(view_first);
		views.add(view_second);
		views.add(view_third);
		// 初始化引导页
		contoler.init(views);
		// The button is looked up in the third page's inflated view, not in the activity layout,
		// so R.id.bt_start has to exist in activity_guide_third.
		bt_start = (Button) view_third.findViewById(R.id.bt_start);

		bt_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击开始按钮启动主界面
				NavigationHelper.slideActivity(GuideActivity.this, HomeActivity.class, null, true);
			}
		});

	}

	@Override
	protected void getParams_2() {

	}

	@Override
	protected void doBack(int keyCode, KeyEvent msg) {
		
	}

	@Override
	protected void setResultForSwipeBack(Activity act) {
		
	}

	@Override
	public void onGlobalNoDataClick() {
		
	}

	@Override
	protected boolean hasTitle() {
		return false;
	}

	@Override
	public void onGlobalErrorClick() {
		
	}

}
