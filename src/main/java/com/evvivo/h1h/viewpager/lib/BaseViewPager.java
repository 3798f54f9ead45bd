/*
 * ViewPager whose page swiping can be switched off. When scrollable is false it never intercepts
 * touch events, so gestures over its children are not taken over for paging.
 */
package com.evvivo.h1h.viewpager.lib;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BaseViewPager extends ViewPager {


    private boolean scrollable = true;


    public BaseViewPager(Context context) {
        super(context);
    }


    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false keeps the gesture with the child views; onTouchEvent is not overridden.
        if (scrollable) {
            return super.onInterceptTouchEvent(event);
        } else {
            return false;
        }
    }


    /**
     * 设置ViewPager是否可以滚动
     *
     * @param scrollable
     */
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
