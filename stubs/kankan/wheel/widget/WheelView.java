// Stand-in for the kankan wheel library: a wheel the user turns by dragging. It lays out the
// adapter's item views around the current one in a strip, the current one highlighted.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * 竖直滚轮：每拖动一项的距离（固定 36dp）当前项移动一项，向上拖为下一项。
 * 循环滚轮首尾相接，否则停在两端。
 */
public class WheelView extends LinearLayout {

	/** 每一项的固定尺寸 (dp)，未测量时拖动也按它计算 */
	private static final int ITEM_SIZE_DP = 36;
	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final float DIM_ALPHA = 0.4f;
	private static final int SETTLE_DURATION = 200;

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private boolean cyclic;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private Interpolator interpolator;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	// 拖动状态
	private boolean touching;
	private boolean scrolling;
	private float downPos;
	/** 已经换算成项的拖动距离 */
	private float consumed;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		// No data set observer is registered on the adapter, so changed data shows only at the
		// next rebuild; the library's wheel observes its adapter.
		this.viewAdapter = viewAdapter;
		int count = getItemsCount();
		if (count > 0 && (currentItem < 0 || currentItem >= count)) {
			// 新数据更少时，当前项落回范围内
			changeItem(currentItem);
		} else {
			rebuildItems();
		}
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setCurrentItem(int index) {
		changeItem(index);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		rebuildItems();
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		rebuildItems();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/** 一项的尺寸 (px) */
	protected int getItemSize() {
		// Item size is a fixed 36dp here, whereas the library measures the item views.
		float density = getResources().getDisplayMetrics().density;
		return Math.max(1, Math.round(ITEM_SIZE_DP * density));
	}

	private boolean isHorizontal() {
		return getOrientation() == HORIZONTAL;
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/**
	 * 设置当前项：循环时取模，否则限制在范围内；变化时通知监听
	 */
	private void changeItem(int index) {
		int count = getItemsCount();
		if (count > 0) {
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else {
				// A non-cyclic wheel clamps an out-of-range index to the nearest end; the
				// library's setCurrentItem ignores such an index and leaves the current item
				// unchanged.
				index = Math.max(0, Math.min(index, count - 1));
			}
		} else {
			index = Math.max(0, index);
		}
		int old = currentItem;
		currentItem = index;
		rebuildItems();
		if (old != index) {
			for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				l.onChanged(this, old, index);
			}
		}
	}

	/**
	 * 按当前项重新摆放可见的条目，旧条目作为 convertView 复用
	 */
	private void rebuildItems() {
		List<View> old = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			old.add(getChildAt(i));
		}
		removeAllViews();
		int count = getItemsCount();
		int half = visibleItems / 2;
		int size = getItemSize();
		for (int k = 0; k < visibleItems; k++) {
			int index = currentItem - half + k;
			View view = null;
			if (count > 0) {
				if (cyclic) {
					index = ((index % count) + count) % count;
				}
				if (index >= 0 && index < count) {
					View convert = k < old.size() && !(old.get(k) instanceof Spacer) ? old.get(k) : null;
					view = viewAdapter.getItem(index, convert, this);
				}
			}
			if (view == null) {
				view = new Spacer(getContext());
			}
			view.setSelected(k == half);
			// Side items are dimmed by alpha, whereas the library draws shadow gradients over the
			// wheel instead.
			view.setAlpha(k == half ? 1f : DIM_ALPHA);
			LayoutParams params = isHorizontal() ? new LayoutParams(size, LayoutParams.MATCH_PARENT)
					: new LayoutParams(LayoutParams.MATCH_PARENT, size);
			addView(view, params);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 条目自己不处理触摸，全部交给滚轮
		return isEnabled() && getItemsCount() > 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		float pos = isHorizontal() ? event.getX() : event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(pos);
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!touching) {
				startTouch(pos);
				break;
			}
			// 向上（横向时向左）拖为正，即下一项
			float offset = downPos - pos;
			if (!scrolling) {
				if (offset == 0) {
					break;
				}
				scrolling = true;
				for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
					l.onScrollingStarted(this);
				}
			}
			int size = getItemSize();
			int steps = (int) ((offset - consumed) / size);
			while (steps != 0) {
				int dir = steps > 0 ? 1 : -1;
				changeItem(currentItem + dir);
				consumed += dir * size;
				steps -= dir;
			}
			showOffset(offset - consumed);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			if (scrolling) {
				scrolling = false;
				// There is no fling, and listeners hear that scrolling finished as soon as the
				// finger lifts; the library flings and reports the finish only after the wheel
				// comes to rest.
				settle();
				for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
					l.onScrollingFinished(this);
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void startTouch(float pos) {
		touching = true;
		scrolling = false;
		downPos = pos;
		consumed = 0;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).animate().cancel();
		}
	}

	/** 拖动中不足一项的距离，让条目跟着手指移动 */
	private void showOffset(float rest) {
		int count = getItemsCount();
		if (!cyclic && ((currentItem >= count - 1 && rest > 0) || (currentItem <= 0 && rest < 0))) {
			rest = 0;
		}
		for (int i = 0; i < getChildCount(); i++) {
			if (isHorizontal()) {
				getChildAt(i).setTranslationX(-rest);
			} else {
				getChildAt(i).setTranslationY(-rest);
			}
		}
	}

	/** 松手后条目回到当前项的位置 */
	private void settle() {
		for (int i = 0; i < getChildCount(); i++) {
			ViewPropertyAnimator animator = getChildAt(i).animate();
			if (isHorizontal()) {
				animator.translationX(0);
			} else {
				animator.translationY(0);
			}
			animator.setDuration(SETTLE_DURATION);
			if (interpolator != null) {
				animator.setInterpolator(interpolator);
			}
			animator.start();
		}
	}

	/** 非循环滚轮两端之外的空位 */
	private static class Spacer extends View {
		Spacer(Context context) {
			super(context);
		}
	}
}
