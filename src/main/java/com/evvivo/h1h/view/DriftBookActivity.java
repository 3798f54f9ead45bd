/*
 * Hosts two tabs, borrowing and donating, each a fragment in a ViewPager. A TabPageIndicator draws
 * the tab titles, which come from titles. onCreate binds the views first and then builds the
 * pager. The indicator is attached only after the pager has its adapter, because setViewPager
 * reads the adapter's pages and titles. Only the back button is handled here.
 */
package com.evvivo.h1h.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.PagerFragmentAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.fragment.BorrowFragment;
import com.evvivo.h1h.fragment.DonationFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DriftBookActivity extends MyActivity {

	private ImageView backButton;
	private TabPageIndicator tabIndicator;
	private ViewPager viewPager;
	private PagerFragmentAdapter pagerAdapter;
	private String[] titles = new String[] { "借阅", "捐赠" };
	public FragmentActivity fragmentActivity;
	int pageIndex = 0;
	final Map<String, Object> cache = new HashMap<String, Object>();

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
		tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);// ViewPagerIndicator
		viewPager = (ViewPager) findViewById(R.id.pager);
		// 监听
		backButton.setOnClickListener(this);
	}

	private void initPager() {
		// Order matters: position 0 is BorrowFragment and position 1 is DonationFragment, matching
		// the two entries of titles.
		ArrayList fragments = new ArrayList();
		fragments.add(new BorrowFragment());// 借阅
		fragments.add(new DonationFragment());// 捐赠
		pagerAdapter = new PagerFragmentAdapter(
				getSupportFragmentManager(), fragments, titles);
		viewPager.setAdapter(pagerAdapter);
		tabIndicator.setViewPager(viewPager);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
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
		setContentView(R.layout.activity_drift_book);
		initViews();
		initPager();
	}
}
