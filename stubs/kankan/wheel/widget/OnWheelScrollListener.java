// Stand-in for the kankan wheel library: listener told when the user starts and stops turning a wheel.
package kankan.wheel.widget;

/**
 * 滚轮拖动开始和结束的监听
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
