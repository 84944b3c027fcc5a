// Stand-in for the android-spinnerwheel library: array adapter of the horizontal wheel (kankan's
// array adapter taking this library's setCustomView).
package antistatic.spinnerwheel.adapters;

import android.content.Context;

import antistatic.spinnerwheel.interfaces.setCustomView;

public class ArrayWheelAdapter<T> extends kankan.wheel.widget.adapters.ArrayWheelAdapter<T> {

	public ArrayWheelAdapter(Context context, T[] items, setCustomView customView) {
		super(context, items, customView);
	}
}
