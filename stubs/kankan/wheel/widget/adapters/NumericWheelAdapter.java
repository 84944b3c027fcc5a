// Stand-in for the kankan wheel library: wheel adapter over the numbers minValue..maxValue, each
// shown as String.format(format, value) followed by the label.
package kankan.wheel.widget.adapters;

import android.content.Context;

import kankan.wheel.widget.interfaces.setCustomView;

public class NumericWheelAdapter extends TextWheelAdapter {

	private int minValue;
	private int maxValue;
	private String format;
	private String label;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format,
			setCustomView customView) {
		super(context, customView);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		String text = format != null ? String.format(format, value) : Integer.toString(value);
		return label != null ? text + label : text;
	}

	@Override
	public int getItemsCount() {
		return Math.max(0, maxValue - minValue + 1);
	}
}
