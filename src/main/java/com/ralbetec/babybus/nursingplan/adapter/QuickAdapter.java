/*
 * Base adapter that holds a data list, picks a layout for each row and lets subclasses fill the
 * row through convert and a BaseAdapterHelper. With a single layout every row has view type 0.
 * With a MultiItemTypeSupport, each row's layout id and raw type come from it, and the raw types
 * are renumbered densely for the list view. The remove, clear and addAll helpers change the stored
 * list and then notify.
 */
package com.ralbetec.babybus.nursingplan.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用适配器：子类只需在 convert 中绑定一行的数据。
 * 单一布局用 (Context, layoutResId, List)，多种布局用 (Context, ArrayList, MultiItemTypeSupport)。
 */
public abstract class QuickAdapter<T> extends BaseAdapter {

	protected Context context;

	private final List<T> data;
	private final int layoutResId;
	private final MultiItemTypeSupport<T> multiItemSupport;
	// 多布局时把 MultiItemTypeSupport 给出的类型值映射为 0..count-1
	private final SparseIntArray viewTypes = new SparseIntArray();

	public QuickAdapter(Context context, int layoutResId, List<T> data) {
		this.context = context;
		this.layoutResId = layoutResId;
		// The caller's list is kept by reference, not copied; null becomes a new empty list.
		this.data = data == null ? new ArrayList<T>() : data;
		this.multiItemSupport = null;
	}

	public QuickAdapter(Context context, ArrayList<T> data, MultiItemTypeSupport<T> multiItemSupport) {
		this.context = context;
		this.layoutResId = 0;
		this.data = data == null ? new ArrayList<T>() : data;
		this.multiItemSupport = multiItemSupport;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return position >= 0 && position < data.size() ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		if (multiItemSupport != null) {
			// Never less than 1, since the list view needs at least one view type.
			return Math.max(1, multiItemSupport.getViewTypeCount());
		}
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		if (multiItemSupport == null) {
			return 0;
		}
		int type = multiItemSupport.getItemViewType(position, data.get(position));
		// Raw types get indices in first-seen order, so types 100 and then 7 become 0 and 1; the
		// list view only accepts indices below getViewTypeCount, so the number of distinct raw
		// types must stay within it.
		int index = viewTypes.get(type, -1);
		if (index < 0) {
			index = viewTypes.size();
			viewTypes.put(type, index);
		}
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T item = getItem(position);
		int layoutId = multiItemSupport != null
				? multiItemSupport.getLayoutId(position, item) : layoutResId;
		// convertView is reused only if it was built for this layout; a recycled row of another
		// layout is inflated anew.
		BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, layoutId, position);
		convert(helper, item);
		return helper.getView();
	}

	/**
	 * 绑定一行的数据
	 */
	protected abstract void convert(BaseAdapterHelper helper, T item);

	public void remove(int position) {
		if (position >= 0 && position < data.size()) {
			data.remove(position);
			notifyDataSetChanged();
		}
	}

	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}

	public void addAll(List<T> elements) {
		if (elements != null) {
			data.addAll(elements);
		}
		// Notifies even when elements is null and nothing was added.
		notifyDataSetChanged();
	}
}
