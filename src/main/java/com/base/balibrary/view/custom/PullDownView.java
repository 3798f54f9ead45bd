/*
 * Holds only the refresh and load-more callback interface.
 */
package com.base.balibrary.view.custom;

/**
 * 下拉刷新容器；应用只用到它的回调接口（BaseActivity实现）
 */
public class PullDownView {

    public interface OnPullDownListener {
        void onRefresh();

        void onMore();
    }
}
