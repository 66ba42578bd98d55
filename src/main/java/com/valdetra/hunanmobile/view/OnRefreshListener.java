package com.valdetra.hunanmobile.view;

/**
 * 列表的下拉刷新和上拉加载回调
 */
public interface OnRefreshListener {

	/** 下拉刷新 */
	void onDownPullRefresh();

	/** 加载更多 */
	void onLoadingMore();
}
