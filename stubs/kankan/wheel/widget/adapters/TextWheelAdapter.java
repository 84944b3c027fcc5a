// Stand-in for the kankan wheel library: base of the text adapters; inflates the item layout and
// hands the item's text to the caller's setCustomView.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kankan.wheel.widget.interfaces.setCustomView;

public abstract class TextWheelAdapter implements WheelViewAdapter {

	protected Context context;
	private setCustomView customView;
	/** 条目布局和其中 TextView 的 id，0 表示未设置 */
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
			if (itemResource != 0) {
				view = LayoutInflater.from(context).inflate(itemResource, parent, false);
			} else {
				TextView tv = new TextView(context);
				tv.setGravity(Gravity.CENTER);
				view = tv;
			}
		}
		CharSequence text = getItemText(index);
		TextView textView = findTextView(view);
		if (customView != null && itemTextResource != 0) {
			customView.setCustomTextView(view, itemTextResource, text);
		} else if (textView != null) {
			textView.setText(text);
		}
		if (textView != null) {
			if (hasTextColor) {
				textView.setTextColor(textColor);
			}
			if (textSize > 0) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
		}
		return view;
	}

	private TextView findTextView(View view) {
		if (itemTextResource != 0) {
			View v = view.findViewById(itemTextResource);
			if (v instanceof TextView) {
				return (TextView) v;
			}
		}
		return view instanceof TextView ? (TextView) view : null;
	}
}
