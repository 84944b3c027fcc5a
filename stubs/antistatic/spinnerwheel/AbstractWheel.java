// Stand-in for the android-spinnerwheel library: the horizontal wheel, kankan's WheelView laid out
// horizontally (drag left = next item).
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;

import kankan.wheel.widget.WheelView;

public class AbstractWheel extends WheelView {

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void addScrollingListener(final OnWheelScrollListener listener) {
		addScrollingListener(new kankan.wheel.widget.OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				listener.onScrollingStarted(AbstractWheel.this);
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				listener.onScrollingFinished(AbstractWheel.this);
			}
		});
	}
}
