/*
 * Pager adapter over a fixed list of prebuilt views; each page hands back the view at its position
 * in the list given to the constructor, without creating a new one.
 */
package com.ralbetec.babybus.nursingplan.main.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.babaybus.android.fw.base.adapter.BasicsPagerAdapter;

import java.util.List;

/**
 * 引导界面适配器
 *
 */

public class GuideViewPagerAdapter extends BasicsPagerAdapter<View> {

	public GuideViewPagerAdapter(List<View> listMaps) {
		super(listMaps);
	}

	@Override
	protected int setType() {
		return 1;
	}

	@Override
	protected View getShowView(ViewGroup container, int position) {

		return dataList.get(position);
	}
}
