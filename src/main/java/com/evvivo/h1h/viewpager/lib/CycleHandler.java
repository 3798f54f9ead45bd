/*
 * Handler that keeps a context reference; its message handling is supplied by subclasses, such as
 * the anonymous one in CycleViewPager.
 */
package com.evvivo.h1h.viewpager.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

@SuppressLint("HandlerLeak")
public class CycleHandler extends Handler {
	
	Context context;

	public CycleHandler(Context context) {
		super();
		this.context = context;
	}	

}
