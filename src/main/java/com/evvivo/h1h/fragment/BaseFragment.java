/*
 * Triggers lazyLoad whenever the page turns visible, and keeps the visibility flag for subclasses.
 */
package com.evvivo.h1h.fragment;

import android.support.v4.app.Fragment;

/**
 * 懒加载Fragment：页面对用户可见时调用lazyLoad
 */
public abstract class BaseFragment extends Fragment {
	/**
	 * 是否对用户可见（ViewPager当前页）
	 */
	protected boolean isVisibleToUser;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;
		// lazyLoad runs on each switch to visible, so it may run more than once.
		if (isVisibleToUser) {
			lazyLoad();
		}
	}

	/**
	 * 加载数据，子类自行判断是否已准备好、是否已加载过
	 */
	protected abstract void lazyLoad();
}
