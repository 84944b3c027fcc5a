// Stand-in for the kankan wheel library: wheel adapter over an array, each item shown by its toString().
package kankan.wheel.widget.adapters;

import android.content.Context;

import kankan.wheel.widget.interfaces.setCustomView;

public class ArrayWheelAdapter<T> extends TextWheelAdapter {

	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items, setCustomView customView) {
		super(context, customView);
		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		T item = items[index];
		if (item instanceof CharSequence) {
			return (CharSequence) item;
		}
		return item == null ? "" : item.toString();
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}
}
