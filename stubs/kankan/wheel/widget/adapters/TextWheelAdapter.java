// Stand-in for the kankan wheel library: base of the text adapters; inflates the item layout and
// hands the item's text to the caller's setCustomView.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kankan.wheel.widget.interfaces.setCustomView;

public abstract class TextWheelAdapter implements WheelViewAdapter {

	protected Context context;
	private setCustomView customView;
	/** 条目布局和其中 TextView 的 id */
	private int itemResource;
	private int itemTextResource;
	private boolean hasTextColor;
	private int textColor;
	private int textSize;

	protected TextWheelAdapter(Context context, setCustomView customView) {
		this.context = context;
		this.customView = customView;
	}

	public void setItemResource(int itemResource) {
		this.itemResource = itemResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		hasTextColor = true;
	}

	/**
	 * @param textSize 像素
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/** 第 index 项的文字 */
	public abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(itemResource, parent, false);
		}
		customView.setCustomTextView(view, itemTextResource, getItemText(index));
		TextView textView = (TextView) view.findViewById(itemTextResource);
		if (hasTextColor) {
			textView.setTextColor(textColor);
		}
		if (textSize > 0) {
			// Size is applied in pixels here; the library's text adapter passes it to
			// setTextSize(float), which takes sp.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		return view;
	}
}
