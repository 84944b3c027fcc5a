// Stand-in for the SwipeListView library: a ListView whose rows slide sideways. Each row holds a
// view tagged "back" (its buttons) under a view tagged "front"; dragging moves the front view
// (translationX) to reveal the back one.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 只能向左滑动打开（滑动模式 3）。打开时前景停在距左边 offsetLeft 像素处（露出 宽度-offsetLeft）。
 */
public class SwipeListView extends ListView {

	/**
	 * Front and back views are found here by these tags, whereas the library's SwipeListView finds
	 * them by view ids given in its XML attributes.
	 */
	private static final String TAG_FRONT = "front";
	private static final String TAG_BACK = "back";

	private BaseSwipeListViewListener swipeListener = new BaseSwipeListViewListener();
	private int swipeActionLeft;
	private float offsetLeft;

	/** 已打开的行的位置 */
	private SparseBooleanArray opened = new SparseBooleanArray();

	private ListAdapter observedAdapter;
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			listChanged();
		}

		@Override
		public void onInvalidated() {
			listChanged();
		}
	};

	// 当前触摸
	private int touchSlop;
	private float downX, downY;
	private int downPosition = INVALID_POSITION;
	private View downRow, downFront;
	private boolean tapping, swiping, wasOpen;
	private float startTx;

	/**
	 * The attributes go only to ListView, so swipe settings come only from the setters, unlike the
	 * library, which also reads its swipe attributes from XML.
	 */
	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		swipeListener = listener != null ? listener : new BaseSwipeListViewListener();
	}

	/** 只有模式 3（只能向左），调用处都传 3 */
	public void setSwipeMode(int swipeMode) {
	}

	/** 向左滑动的动作，传给 onStartOpen（0 = 露出背面） */
	public void setSwipeActionLeft(int swipeActionLeft) {
		this.swipeActionLeft = swipeActionLeft;
	}

	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	/** 不能向右打开，右边距不起作用 */
	public void setOffsetRight(float offsetRight) {
	}

	/** 长按不打开，调用处都传 false */
	public void setSwipeOpenOnLongPress(boolean openOnLongPress) {
	}

	/** 关闭所有打开的行 */
	public void closeOpenedItems() {
		SparseBooleanArray closing = opened.clone();
		opened.clear();
		for (int i = 0; i < closing.size(); i++) {
			int position = closing.keyAt(i);
			View front = frontAt(position);
			if (front != null) {
				// The front view snaps shut at once, whereas the library animates closing.
				front.setTranslationX(0);
			}
			swipeListener.onStartClose(position, false);
			swipeListener.onClosed(position, false);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (observedAdapter != null) {
			observedAdapter.unregisterDataSetObserver(dataObserver);
		}
		super.setAdapter(adapter);
		opened.clear();
		observedAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
	}

	private void listChanged() {
		// 数据变了，位置不再对应，全部回到关闭状态
		opened.clear();
		for (int i = 0; i < getChildCount(); i++) {
			View front = getChildAt(i).findViewWithTag(TAG_FRONT);
			if (front != null && !(swiping && front == downFront)) {
				front.setTranslationX(0);
			}
		}
		swipeListener.onListChanged();
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// 复用的行按位置恢复打开或关闭的状态
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			View front = getChildAt(i).findViewWithTag(TAG_FRONT);
			if (front == null || (swiping && front == downFront)) {
				continue;
			}
			if (opened.indexOfKey(first + i) < 0) {
				front.setTranslationX(0);
			} else {
				front.setTranslationX(-openDistance(front));
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			swiping = false;
			tapping = true;
			downX = x;
			downY = y;
			downPosition = pointToPosition((int) x, (int) y);
			downRow = downPosition == INVALID_POSITION ? null
					: getChildAt(downPosition - getFirstVisiblePosition());
			downFront = downRow == null ? null : downRow.findViewWithTag(TAG_FRONT);
			break;
		case MotionEvent.ACTION_MOVE:
			if (downFront == null) {
				break;
			}
			float dx = x - downX;
			float dy = y - downY;
			if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
				tapping = false;
			}
			if (!swiping) {
				if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy) || !startSwipe(dx)) {
					break;
				}
				// 横向滑动开始：列表和行里的 View 放弃这次触摸
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				ViewParent parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
			}
			moveFront(dx);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (swiping) {
				finishSwipe();
				clearTouch();
				return true;
			}
			boolean handled = super.dispatchTouchEvent(ev);
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && tapping && downFront != null) {
				int position = downPosition;
				if (isInside(downFront, downRow, x, y)) {
					swipeListener.onClickFrontView(position);
				} else if (downRow.findViewWithTag(TAG_BACK) != null) {
					swipeListener.onClickBackView(position);
				}
			}
			clearTouch();
			return handled;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean startSwipe(float dx) {
		wasOpen = opened.indexOfKey(downPosition) >= 0;
		if (wasOpen) {
			// 打开的行向右拖是关闭
			if (dx < 0) {
				return false;
			}
			swiping = true;
			swipeListener.onStartClose(downPosition, false);
		} else {
			// 关闭的行向左拖是打开
			if (dx > 0) {
				return false;
			}
			swiping = true;
			swipeListener.onStartOpen(downPosition, swipeActionLeft, false);
		}
		startTx = downFront.getTranslationX();
		return true;
	}

	private void moveFront(float dx) {
		float distance = openDistance(downFront);
		float tx = Math.max(-distance, Math.min(startTx + dx, 0));
		downFront.setTranslationX(tx);
		swipeListener.onMove(downPosition, tx);
	}

	/** 松手：过了一半就打开，否则关闭 */
	private void finishSwipe() {
		float distance = openDistance(downFront);
		boolean open = distance > 0 && Math.abs(downFront.getTranslationX()) > distance / 2;
		if (open) {
			// The front view jumps straight to its final position with no animation, whereas the
			// library animates the move to open or closed.
			downFront.setTranslationX(-distance);
			if (!wasOpen) {
				opened.put(downPosition, true);
				swipeListener.onOpened(downPosition, false);
			}
		} else {
			downFront.setTranslationX(0);
			if (wasOpen) {
				opened.delete(downPosition);
				swipeListener.onClosed(downPosition, false);
			}
		}
	}

	private void clearTouch() {
		swiping = false;
		tapping = false;
		downRow = null;
		downFront = null;
		downPosition = INVALID_POSITION;
	}

	/** 打开时前景向左移动的距离 */
	private float openDistance(View front) {
		int width = front.getWidth();
		if (width <= 0) {
			width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		}
		return Math.max(0, width - offsetLeft);
	}

	private View frontAt(int position) {
		View row = getChildAt(position - getFirstVisiblePosition());
		return row == null ? null : row.findViewWithTag(TAG_FRONT);
	}

	/** (x, y) 是列表坐标，判断是否落在（已平移的）view 上 */
	private static boolean isInside(View view, View row, float x, float y) {
		float left = 0, top = 0;
		View v = view;
		while (v != null && v != row) {
			left += v.getLeft() + v.getTranslationX();
			top += v.getTop() + v.getTranslationY();
			ViewParent p = v.getParent();
			v = p instanceof View ? (View) p : null;
		}
		left += row.getLeft() + row.getTranslationX();
		top += row.getTop() + row.getTranslationY();
		return x >= left && x < left + view.getWidth() && y >= top && y < top + view.getHeight();
	}
}
