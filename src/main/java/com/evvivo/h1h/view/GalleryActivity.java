/*
 * Full-screen swipeable viewer for a campaign's pictures, opened at the index in the "ID" extra.
 * onCreate builds one ImageView per picture up front. It hands them to an inner PagerAdapter that
 * adds and removes those same views, and sets a page counter. GalleryPageListener then keeps the
 * counter in step as the user swipes.
 */
package com.evvivo.h1h.view;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.model.CampaignInfo;
import com.evvivo.h1h.viewpager.lib.BannerViewFactory;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends MyActivity {
	private ImageView backButton;
	TextView pageCounter;
	private ViewPager viewPager;
	private PageAdapter pagerAdapter;
	private List<ImageView> pageViews;
	CampaignInfo campaign;
	int pageIndex = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: {
			finish();
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		backButton = (ImageView) findViewById(R.id.back);
		pageCounter = (TextView) findViewById(R.id.ok_button);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// 监听
		backButton.setOnClickListener(this);
		// The campaign extra and its images list must be present, since every page view is built
		// from them before the pager is set up.
		campaign = (CampaignInfo) getIntent().getSerializableExtra("campaign");
		pageViews = new ArrayList<ImageView>();
		for (int i = 0; i < campaign.images.size(); i++) {
			pageViews.add(BannerViewFactory.createBanner(this,
					campaign.images.get(i).imagePath, "gallery"));
		}
		pagerAdapter = new PageAdapter();
		viewPager.setAdapter(pagerAdapter);
		// Leaves a 10-pixel gap between neighbouring pictures.
		viewPager.setPageMargin(10);
		// Defaults to position 0 when the extra is absent, so the counter then reads "1/n".
		int ID = getIntent().getIntExtra("ID", 0);
		viewPager.setCurrentItem(ID);
		pageCounter.setText((ID + 1) + "/" + campaign.images.size());
		// 设置ViewPager的页面改变监听函数
		viewPager.setOnPageChangeListener(new GalleryPageListener(this));
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// PagerAdapter 的实现
	private class PageAdapter extends PagerAdapter {
		public int getCount() {
			return pageViews.size();
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its own view, as returned by instantiateItem, so an
			// identity check is enough.
			return arg0 == arg1;
		}

		// 销毁页面项
		// position 将要销毁的页面的页码
		// object 将要销毁的页面项，instantiateItem() 返回的Object
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view from the pager but keeps it in pageViews, so it can be added again
			// when the user swipes back.
			container.removeView(pageViews.get(position));
		}

		// 实例化一个页面项
		// 在需要显示的时候生成页面
		// position 需要生成的页面的页码
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

	}
}

/**
 * Keeps the counter on the shown picture ("2/4").
 */
class GalleryPageListener implements ViewPager.OnPageChangeListener {

	private GalleryActivity activity;

	GalleryPageListener(GalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The counter is 1-based: page index 1 of four pictures shows "2/4".
		activity.pageCounter.setText((position + 1) + "/" + activity.campaign.images.size());
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
