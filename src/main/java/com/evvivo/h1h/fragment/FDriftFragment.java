/*
 * Base for the drift-book grid tabs: initUI inflates the shared grid layout, enables
 * pull-to-refresh at both ends and routes both pulls to this fragment. onCreate records the
 * hosting activity and a MyActivity helper that subclasses use for network checks and toasts.
 * Subclasses override the two refresh callbacks, lazyLoad and onCreateView, and call initUI
 * themselves.
 */
package com.evvivo.h1h.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

@SuppressLint({ "InflateParams", "ResourceAsColor" })
public class FDriftFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<GridView> {

	// A MyActivity built with new in onCreate, not the hosting activity; mContent holds that.
	public MyActivity baseActivity;

	public LayoutInflater minflater;
	public FragmentActivity mContent;

	public View rootView;// 缓存Fragment view
	public PullToRefreshGridView bookGridView;
	public RelativeLayout noBookRt;

	@SuppressLint("InflateParams")
	public void initUI(LayoutInflater inflater) {
		// Inflated with no parent, so the root layout's own layout params are ignored.
		rootView = inflater.inflate(R.layout.fragment_viewpager_gridview, null);
		bookGridView = (PullToRefreshGridView) rootView
				.findViewById(R.id.bookGridView);
		noBookRt = (RelativeLayout) rootView.findViewById(R.id.noBookRt);

		// BOTH enables pull-down and pull-up, which call onPullDownToRefresh and onPullUpToRefresh
		// on this listener.
		bookGridView.setMode(PullToRefreshBase.Mode.BOTH);
		bookGridView.setOnRefreshListener(this);

		// The proxy for the start (header) layout only, so this label changes only the pull-down
		// hint.
		bookGridView.getLoadingLayoutProxy(true, false)
				.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// 下拉刷新数据的操作

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// 上拉加载数据的操作

	}

	@Override
	protected void lazyLoad() {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null until onCreate, which the fragment lifecycle runs before onCreateView builds the
		// grid.
		mContent = getActivity();
		baseActivity = new MyActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base version inflates a new view on every call; subclasses override this to reuse
		// rootView.
		initUI(inflater);
		return rootView;
	}

}
