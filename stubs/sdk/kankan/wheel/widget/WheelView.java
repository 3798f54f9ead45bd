// Stand-in for the android-wheel library (kankan.wheel): a column of the visible items with the
// current one in the middle, shown larger. Dragging moves the current item by one per row dragged;
// tapping a row makes it current. Listeners hear of each change.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends LinearLayout {

	private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();
	private ArrayWheelAdapter<?> adapter;
	private int currentItem;
	private int visibleItems = 5;
	private float downY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		listeners.add(listener);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		currentItem = Math.min(currentItem, Math.max(adapter.getItemsCount() - 1, 0));
		showItems();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		showItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// An out-of-range index is clamped to the first or last item, whereas the library's
		// non-cyclic wheel ignores such an index.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			showItems();
			for (OnWheelChangedListener listener : listeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	private void showItems() {
		if (getChildCount() != visibleItems) {
			removeAllViews();
			for (int i = 0; i < visibleItems; i++) {
				TextView row = new TextView(getContext());
				row.setGravity(Gravity.CENTER);
				row.setPadding(0, 8, 0, 8);
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}
		int middle = visibleItems / 2;
		for (int i = 0; i < visibleItems; i++) {
			TextView row = (TextView) getChildAt(i);
			int item = currentItem + i - middle;
			boolean shown = adapter != null && item >= 0 && item < adapter.getItemsCount();
			row.setText(shown ? adapter.getItemText(item) : "");
			row.setTextColor(i == middle ? Color.BLACK : Color.GRAY);
			row.setTextSize(i == middle ? 18 : 14);
		}
	}

	/**
	 * Nothing scrolls or flings during a drag; the move happens on release by rounded rows, so a
	 * 100-pixel upward drag on 40-pixel rows moves 3 items on.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP && getChildCount() > 0) {
			int rowHeight = Math.max(getHeight() / getChildCount(), 1);
			int rows = Math.round((downY - event.getY()) / rowHeight);
			if (rows == 0) {
				rows = (int) (event.getY() / rowHeight) - visibleItems / 2;
			}
			setCurrentItem(currentItem + rows);
		}
		return true;
	}
}
