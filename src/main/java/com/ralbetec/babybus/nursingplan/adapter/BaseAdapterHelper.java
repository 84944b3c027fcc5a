/*
 * Wraps one list row: it inflates the row from a layout, stores itself in the row view's tag, and
 * caches each child view the first time it is looked up by id. get reuses a recycled row only when
 * its tag holds a helper built for the same layout id, so rows of different layouts never share
 * cached views. The setters return the helper so calls can be chained.
 */
package com.ralbetec.babybus.nursingplan.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 一行的视图助手：缓存行内的子视图，行视图只在同一布局之间复用
 */
public class BaseAdapterHelper {

	/** 该行使用的布局 */
	public int layoutId;

	private final Context context;
	private final View convertView;
	private final SparseArray<View> views = new SparseArray<View>();
	private int position;

	private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId, int position) {
		this.context = context;
		this.layoutId = layoutId;
		this.position = position;
		this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is how get finds this helper again when the list hands the row back for reuse.
		this.convertView.setTag(this);
	}

	/**
	 * 取得一行的助手：旧的行视图属于同一布局时复用，否则重新加载布局
	 */
	static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent,
			int layoutId, int position) {
		if (convertView != null && convertView.getTag() instanceof BaseAdapterHelper) {
			BaseAdapterHelper helper = (BaseAdapterHelper) convertView.getTag();
			if (helper.layoutId == layoutId) {
				// Only the position changes on reuse; the cached child views stay valid because
				// the layout is the same.
				helper.position = position;
				return helper;
			}
		}
		return new BaseAdapterHelper(context, parent, layoutId, position);
	}

	View getView() {
		return convertView;
	}

	/**
	 * 该行当前的位置
	 */
	public int getPosition() {
		return position;
	}

	public BaseAdapterHelper setText(int viewId, String value) {
		TextView view = retrieveView(viewId);
		view.setText(value);
		return this;
	}

	public BaseAdapterHelper setTextColorRes(int viewId, int colorResId) {
		TextView view = retrieveView(viewId);
		view.setTextColor(context.getResources().getColor(colorResId));
		return this;
	}

	public BaseAdapterHelper setOnClickListener(int viewId, View.OnClickListener listener) {
		View view = retrieveView(viewId);
		view.setOnClickListener(listener);
		return this;
	}

	@SuppressWarnings("unchecked")
	private <V extends View> V retrieveView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (V) view;
	}
}
