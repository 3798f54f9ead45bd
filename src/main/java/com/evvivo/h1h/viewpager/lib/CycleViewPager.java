/*
 * Fragment that shows a list of ImageViews in a pager with dot indicators, optional looping and
 * timed auto-advance. onCreateView inflates the layout, installs the scroller and creates the
 * handler, and only after that can setData fill in the views, indicators and adapter. In loop mode
 * the caller's list is expected to carry an extra wrap-around page at each end, so the indicator
 * count and the real positions are shifted by one. onPageSelected maps the selected index to
 * currentPosition and updates the dots, and when scrolling settles, onPageScrollStateChanged jumps
 * without animation to currentPosition. autoScrollTask and the handler's two messages repost each
 * other every interval until the view is destroyed.
 */
package com.evvivo.h1h.viewpager.lib;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evvivo.h1h.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 无限循环viewpager
 *
 */
@SuppressLint("NewApi")
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {

	private BaseViewPager parentPager;
	private BaseViewPager viewPager;
	private CycleAdapter cycleAdapter;
	private List<ImageView> views = new ArrayList<ImageView>();

	private boolean autoPlaying;
	
	/**
	 * Milliseconds between automatic advances; the default is 10 seconds.
	 */
	private int interval = 10 * 1000;// 滚动间隔

	private int currentPosition = 0;
	/**
	 * True while the user drags, so an auto-advance that fires mid-drag skips the page change.
	 */
	private boolean scrolling = false;
	private DurationScroller scroller;
	
	private boolean loop=false;

	/**
	 * Time of the last settle or auto-advance. autoScrollTask compares against it to hold back an
	 * advance that would come too soon after user activity.
	 */
	private long lastTouchTime = 0;
	
	private LinearLayout indicatorLayout;
	private FrameLayout contentLayout;
	private ImageView[] indicators;
	
	private List<String> titles;
	private CycleHandler handler;
    private int MSG_SCROLL_NEXT = 100;
    private int MSG_CHECK_SCROLL = 101;

	/**
	 * Runs once per interval. With the 10000 ms default, it advances only if more than 9500 ms
	 * have passed since lastTouchTime; otherwise it sends a check message that just reschedules
	 * the task.
	 */
	final Runnable autoScrollTask = new Runnable() {
		public void run() {

			// Stops the chain once the activity is gone, since the task reposts itself through the
			// handler.
			if (getActivity() == null || getActivity().isFinishing())
				return;

			if (autoPlaying) {
				if (System.currentTimeMillis() - lastTouchTime > interval - 500) {
					handler.sendEmptyMessage(MSG_SCROLL_NEXT);
				} else {
					handler.sendEmptyMessage(MSG_CHECK_SCROLL);
				}

			}

		}
	};
	
	/**
	 * Resets every dot to the unfocused drawable, then focuses the one at currentPage if it is
	 * below the dot count; a page at or past that count leaves every dot unfocused.
	 */
	private void updateIndicators(int currentPage){
		for(int i=0;i<indicators.length;i++){
			indicators[i].setBackgroundResource(R.drawable.dot_blur);
		}
		
		if(indicators.length>currentPage){
			indicators[currentPage].setBackgroundResource(R.drawable.dot_focus);
		}
	}
	
	/**
	 * Places the indicator row at the bottom center; these rules only apply when its parent is a
	 * RelativeLayout.
	 */
	public void setIndicatorPosition(){
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		indicatorLayout.setLayoutParams(params);
	}
	

	public interface PageClickListener {
		void onPageClick(String picUrl,int position,View view);
	}

	private CycleViewPager.PageClickListener clickListener;

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void setData(List<ImageView> views, List<String> titles,
			CycleViewPager.PageClickListener clickListener) {
		// Starts on the first page.
		this.setData(views,titles, clickListener , 0);
	}

	/**
	 * Requires onCreateView to have run, because it uses contentLayout, indicatorLayout, viewPager
	 * and scroller. An empty list only hides the content area, leaving the adapter and indicators
	 * unchanged.
	 */
	public void setData(List<ImageView> views, List<String> titles,
                        CycleViewPager.PageClickListener clickListener, int page) {

		this.clickListener = clickListener;
		this.titles=titles;
		
		this.views.clear();

		if (views.size() == 0) {
			contentLayout.setVisibility(View.GONE);
		} else {
			contentLayout.setVisibility(View.VISIBLE);

			for (ImageView view : views) {
				this.views.add(view);
			}
			
			int size=views.size();
			indicators=new ImageView[size];
			
			// In loop mode the two end views are wrap-around copies and get no dot, so for example
			// 5 views give 3 dots.
			if(loop){
				size-=2;
				indicators=new ImageView[size];
			}
			
			indicatorLayout.removeAllViews();
			
			for(int i=0;i<indicators.length;i++){
				View view=LayoutInflater.from(getActivity()).inflate(R.layout.view_cycle_viewpager_indicator, null);
				indicators[i]=(ImageView)view.findViewById(R.id.image_indicator);
				indicatorLayout.addView(view);
			}

			cycleAdapter = new CycleAdapter();
			
			updateIndicators(0);

			viewPager.setOffscreenPageLimit(3);
			viewPager.setOnPageChangeListener(this);
			viewPager.setAdapter(cycleAdapter);
			
			//处理第一次进入第一张图片的时候，向左向右展示的索引
			if (page < 0 || page >= views.size()){
                page = 0;
            }

			if(loop){
				page = page+1;
			}
			viewPager.setCurrentItem(page);

			scroller.setDuration(500);// 重置Duration
		}
	}
	
	public void setLoop(boolean loop){
		this.loop=loop;
	}

	/**
	 * Turning auto-play on also enables loop mode, so it must come before setData for the dot
	 * count and start page to follow the loop layout. The first advance is scheduled one interval
	 * after this call. Turning it off stops the chain at its next run, since autoScrollTask then
	 * posts nothing. The handler must already exist, so onCreateView must have run.
	 */
	public void setAutoPlay(boolean autoPlay) {
		this.autoPlaying = autoPlay;
		this.loop = true;
		if (this.autoPlaying) {
			handler.postDelayed(autoScrollTask, interval);
		}
	}

	/**
	 * isLoop:(是否是循环). <br/> 
	 * @return 
	 */
	public boolean isLoop(){
		return loop;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_cycle_viewpager_contet, null);

		viewPager = (BaseViewPager) view.findViewById(R.id.viewPager);

		try {

			// The pager's reflected field mScroller is replaced with a DurationScroller so page
			// changes use its fixed duration. If this throws, the trace is printed and the pager
			// keeps its own scroller.
			Field mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			scroller = new DurationScroller(viewPager.getContext(),
					new AccelerateInterpolator());

			mField.set(viewPager, scroller);
		} catch (Exception e) {

			e.printStackTrace();
		}
		
		indicatorLayout=(LinearLayout)view.findViewById(R.id.layout_viewpager_indicator);
		contentLayout=(FrameLayout)view.findViewById(R.id.layout_viewager_content);

		// Handles the two messages sent by autoScrollTask; both reschedule the task, so the chain
		// continues while auto-play is on.
		handler = new CycleHandler(getActivity()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == MSG_SCROLL_NEXT) {
					if (views.size() == 0) {
						return;
					}

					if (!scrolling) {
						int max = views.size() + 1;
						// Moves to the next adapter item, wrapping to 0 after the last. In loop
						// mode currentPosition stays between 1 and size-2. For example, with 5
						// views, from 3 it moves to item 4, the trailing copy, which
						// onPageSelected maps back to 1.
						int position = (currentPosition + 1) % views.size();
						viewPager.setCurrentItem(position, true);
						scroller.setDuration(500);
						if (position == max) {
							viewPager.setCurrentItem(1, false);
							scroller.setDuration(500);
						}
					}

					// Restarts the timing from now and replaces any pending task, so only one copy
					// of it stays scheduled.
					lastTouchTime = System.currentTimeMillis();	
					handler.removeCallbacks(autoScrollTask);
					handler.postDelayed(autoScrollTask, interval);
				} else if (msg.what == MSG_CHECK_SCROLL) {
					if (views.size() == 0) {
						return;
					}

					handler.removeCallbacks(autoScrollTask);
					handler.postDelayed(autoScrollTask, interval);
				}
			}

		};
		
		return view;
	}

	@Override
	public void onDestroyView() {
		if (handler != null) {
			// Removes the pending auto-scroll task and any messages, so nothing runs against the
			// destroyed view.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroyView();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// DRAGGING marks a user drag. IDLE re-enables the parent pager, records the time and snaps
		// without animation to currentPosition, which completes a wrap from a copy page to its
		// real page. Any other state clears the drag flag.
		switch (state) {
		case ViewPager.SCROLL_STATE_DRAGGING:
			scrolling = true;
			break;
		case ViewPager.SCROLL_STATE_IDLE:
			if (parentPager != null) {
				parentPager.setScrollable(true);
			}  
			lastTouchTime = System.currentTimeMillis();
			viewPager.setCurrentItem(currentPosition, false);
			scroller.setDuration(500);
			
			scrolling = false;
			break;
		default:
			scrolling = false;
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float offSet, int offSetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		
		// max is the last adapter index. In loop mode index 0 and max are the wrap copies, mapped
		// to max-1 and 1, and the dot index is one less. For example, with 5 views, selecting 0
		// gives currentPosition 3 and dot 2, and selecting 4 gives currentPosition 1 and dot 0.
		int max=views.size()-1;
		currentPosition = index;
		
		if(loop){
			if(index==0){
				currentPosition = max-1;
			}
			
			else if(index==max){
				currentPosition =1;
			}
			
			index=currentPosition-1;
		}
		
		updateIndicators(index);
	}

	/**
	 * Adapter whose items are the stored ImageViews themselves, added to and removed from the
	 * pager container as pages come and go.
	 */
	private class CycleAdapter extends PagerAdapter {

		public View createItemView(ViewGroup container,  int position){
			View view=views.get(position);
			if(clickListener!=null){
				// The listener reports currentPosition, not the adapter position of this view.
				view.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// The title index is currentPosition-1 in loop mode, where currentPosition
						// starts at 1, and currentPosition otherwise.
						clickListener.onPageClick(titles.get(loop ? currentPosition-1 : currentPosition),currentPosition,v);
					}
					
				});
			}
			container.addView(view);
			return view;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public int getCount() {
			return views.size();
		}
		
		@Override
		public int getItemPosition(Object object) {
		    // POSITION_NONE makes the pager recreate every page whenever the data set is reported
		    // as changed.
		    return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createItemView(container,position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

}
