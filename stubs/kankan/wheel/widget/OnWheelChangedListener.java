// Stand-in for the kankan wheel library: listener told when a wheel's current item changes.
package kankan.wheel.widget;

/**
 * 滚轮当前项变化的监听
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
