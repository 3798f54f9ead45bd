/*
 * A horizontal pager that keeps only a window of adapter pages as children, placed side by side
 * one view width apart, and scrolls between them. Touches drag the scroll position. On release it
 * picks a target child by position or fling speed, and a Scroller animates there. When the
 * animation ends, computeScroll turns the child step into an adapter step through setSelection,
 * which rebuilds the window around the new page, so the current page is recentred after each
 * switch. An attached indicator gets scroll offsets in whole-adapter coordinates and a notice on
 * each switch.
 */
package com.evvivo.h1h.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * 
 * @TODO 横向翻页视图（引导页）：只保留当前页左右各 mSideBuffer 页的视图
 * 
 */
public class ViewFlow extends AdapterView<Adapter> {
	/**
	 * This is in pixels per second, matching computeCurrentVelocity(1000) in onTouchEvent.
	 */
	private static final int SNAP_VELOCITY = 1000;
	private Adapter adapter;
	private int mSideBuffer = 2;
	/** 当前页在adapter中的位置 */
	private int currentAdapterIndex;
	/** 当前页在子视图中的位置 */
	private int currentBufferIndex;
	/**
	 * -1 means no snap is pending; computeScroll acts only once this holds a target.
	 */
	private int nextScreen = -1;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private float lastMotionX;
	private boolean dragging;
	private int touchSlop;
	private ViewFlowScrollListener indicator;

	/**
	 * 
	 * @TODO 翻页完成
	 * 
	 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		currentAdapterIndex = 0;
		fillViews();
	}

	public void setFlowIndicator(ViewFlowScrollListener flowIndicator) {
		indicator = flowIndicator;
		// The indicator gets a reference back to this flow so it can read the adapter count and
		// the width.
		indicator.setViewFlow(this);
	}

	@Override
	public View getSelectedView() {
		return currentBufferIndex < getChildCount() ? getChildAt(currentBufferIndex) : null;
	}

	@Override
	public void setSelection(int position) {
		// The index is clamped to the adapter's range. An empty adapter gives min(position, -1)
		// and then max(0, …) = 0, and fillViews adds no children.
		currentAdapterIndex = Math.max(0, Math.min(position, adapter.getCount() - 1));
		fillViews();
		if (indicator != null) {
			indicator.onSwitched(getSelectedView(), currentAdapterIndex);
		}
	}

	/**
	 * Rebuilds the children for the pages within mSideBuffer of the current page and scrolls to
	 * the current one.
	 */
	private void fillViews() {
		removeAllViewsInLayout();
		// With mSideBuffer 2, 5 pages and current page 3, first is 1 and last is 4. Four children
		// are built and currentBufferIndex becomes 2.
		int first = Math.max(0, currentAdapterIndex - mSideBuffer);
		int last = Math.min(adapter.getCount() - 1, currentAdapterIndex + mSideBuffer);
		for (int i = first; i <= last; i++) {
			addViewInLayout(adapter.getView(i, null, this), -1, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), true);
		}
		currentBufferIndex = currentAdapterIndex - first;
		requestLayout();
		// Before layout the width may be 0; onLayout repeats this scroll once the width is known.
		scrollTo(currentBufferIndex * getWidth(), 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child is forced to exactly the pager's size, so child i spans i × width to (i +
			// 1) × width in onLayout.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// The scroll is reset only when idle, so a layout pass during a drag or an animation does
		// not jump the page.
		if (scroller.isFinished() && !dragging) {
			scrollTo(currentBufferIndex * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			// A touch that lands while an animation is running is taken at once, so the user can
			// catch the moving page.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Movement past the touch slop takes the gesture away from the children.
			if (Math.abs(ev.getX() - lastMotionX) > touchSlop) {
				dragging = true;
				lastMotionX = ev.getX();
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.abortAnimation();
			lastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			dragging = true;
			// Moving the finger left raises scrollX. The result is clamped between the first and
			// last child, so there is no overscroll.
			int scrollX = getScrollX() + (int) (lastMotionX - ev.getX());
			lastMotionX = ev.getX();
			scrollTo(Math.max(0, Math.min(scrollX, (getChildCount() - 1) * getWidth())), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getXVelocity();
			// Adding half a width rounds to the nearest child: width 1000 and scrollX 1600 give
			// (1600 + 500) / 1000 = 2. Math.max keeps a zero width from dividing by zero.
			int screen = (getScrollX() + getWidth() / 2) / Math.max(1, getWidth());
			// A fast fling overrides the rounding by one page from the current child: positive
			// velocity (finger moving right) goes back and negative goes forward.
			if (velocity > SNAP_VELOCITY && currentBufferIndex > 0) {
				screen = currentBufferIndex - 1;
			} else if (velocity < -SNAP_VELOCITY && currentBufferIndex < getChildCount() - 1) {
				screen = currentBufferIndex + 1;
			}
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			snapToScreen(screen);
			break;
		}
		return true;
	}

	private void snapToScreen(int screen) {
		nextScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		int dx = nextScreen * getWidth() - getScrollX();
		// The animation lasts 2 ms per pixel, so a full 1000-pixel page takes 2 seconds.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 2);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		} else if (nextScreen != -1) {
			// The step is counted in children and applied to the adapter index. Buffer index 2 at
			// adapter page 3 snapping to child 3 gives moved 1 and setSelection(4).
			int moved = nextScreen - currentBufferIndex;
			nextScreen = -1;
			// A snap back to the same child needs no rebuild or indicator notice.
			if (moved != 0) {
				setSelection(currentAdapterIndex + moved);
			}
		}
	}

	/**
	 * Reports the scroll to the indicator as if every page were laid out from the first one.
	 */
	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (indicator != null) {
			// The first child is adapter page currentAdapterIndex − currentBufferIndex. Adapter 3,
			// buffer 2 and width 1000 give an offset of 1000, so a scroll of 2000 is reported as
			// 3000, page 3 of the full list.
			int offset = (currentAdapterIndex - currentBufferIndex) * getWidth();
			indicator.onScrolled(h + offset, v, oldh + offset, oldv);
		}
	}
}
