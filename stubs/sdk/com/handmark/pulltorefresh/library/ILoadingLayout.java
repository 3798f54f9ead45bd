// Stand-in for the Android-PullToRefresh library: the label setter of the header/footer shown while
// pulling, as returned by PullToRefreshBase.getLoadingLayoutProxy(boolean, boolean).
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	void setPullLabel(CharSequence label);
}
