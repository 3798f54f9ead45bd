// Stand-in for the Android-PullToRefresh library: a vertical layout holding a label header, the
// refreshable view and a label footer. A vertical drag that starts with the view scrolled to its top
// (pulling down) or bottom (pulling up) calls the listener, as the mode allows, until
// onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the library, the header and footer are plain text labels that stay hidden until a refresh
 * starts, and nothing is animated while pulling.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_UP_TO_REFRESH, BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int PULL_DISTANCE = 40;
	private final TextView header;
	private final TextView footer;
	private final T refreshableView;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> listener;
	private boolean refreshing;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = label(context, "下拉刷新...");
		footer = label(context, "上拉加载...");
		// the wrapped view takes the layout's attributes (e.g. numColumns) but not its id
		refreshableView = createRefreshableView(context, attrs);
		refreshableView.setId(NO_ID);
		addView(header);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footer);
	}

	private static TextView label(Context context, String text) {
		TextView label = new TextView(context);
		label.setText(text);
		label.setVisibility(GONE);
		return label;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		return new ILoadingLayout() {
			@Override
			public void setPullLabel(CharSequence label) {
				if (includeStart) {
					header.setText(label);
				}
				if (includeEnd) {
					footer.setText(label);
				}
			}
		};
	}

	public final void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
		footer.setVisibility(GONE);
	}

	/**
	 * The refresh is decided only on release, from a fixed travel of 40 pixels since the press;
	 * unlike the library, nothing follows the finger during the drag.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP && !refreshing && listener != null) {
			float dy = event.getY() - downY;
			if (dy > PULL_DISTANCE && (mode == Mode.PULL_FROM_START || mode == Mode.BOTH)
					&& !refreshableView.canScrollVertically(-1)) {
				refreshing = true;
				header.setVisibility(VISIBLE);
				listener.onPullDownToRefresh(this);
			} else if (dy < -PULL_DISTANCE && (mode == Mode.PULL_UP_TO_REFRESH || mode == Mode.BOTH)
					&& !refreshableView.canScrollVertically(1)) {
				refreshing = true;
				footer.setVisibility(VISIBLE);
				listener.onPullUpToRefresh(this);
			}
		}
		return super.dispatchTouchEvent(event);
	}
}
