// Stand-in for the android-spinnerwheel library: listener told when the user starts and stops
// turning a horizontal wheel.
package antistatic.spinnerwheel;

public interface OnWheelScrollListener {
	void onScrollingStarted(AbstractWheel wheel);

	void onScrollingFinished(AbstractWheel wheel);
}
