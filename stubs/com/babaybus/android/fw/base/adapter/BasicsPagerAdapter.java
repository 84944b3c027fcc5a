// Stand-in for the maker's framework: a PagerAdapter over a list whose pages come from getShowView.
package com.babaybus.android.fw.base.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BasicsPagerAdapter<T> extends PagerAdapter {

    protected List<T> dataList;

    public BasicsPagerAdapter(List<T> dataList) {
        this.dataList = dataList;
    }

    /** 页面类型（由子类给出） */
    protected abstract int setType();

    /** 第 position 页的 View */
    protected abstract View getShowView(ViewGroup container, int position);

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getShowView(container, position);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
