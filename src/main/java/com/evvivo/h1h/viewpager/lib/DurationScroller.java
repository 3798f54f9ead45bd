/*
 * Scroller that ignores any requested duration and always scrolls for its own duration field,
 * which is 1000 ms until setDuration changes it. CycleViewPager places it inside its pager to
 * control page-change speed.
 */
package com.evvivo.h1h.viewpager.lib;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScroller extends Scroller {
	
	private int duration = 1000;

	public DurationScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	public void setDuration(int duration) {
		this.duration=duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, duration);
	}

	/**
	 * Replacing the argument with this.duration overrides the pager's computed duration for every
	 * scroll it starts.
	 */
	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, this.duration);
	}

}
