/*
 * A WebView that allows pull-down only while it is scrolled to the top (getScrollY() is 0) and its
 * flag equals 1, and never allows pull-up. The flag starts at 1.
 */
package com.valdetra.hunanmobile.view.pullableWebview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可下拉的WebView
 * 
 */
public class PullableWebView extends WebView implements Pullable
{
	/**
	 * 是否下拉
	 * 1表示下拉
	 * 2表示不下拉
	 * 
	 */
	private int canPullDown = 1;
	public PullableWebView(Context context)
	{
		super(context);
	}

	public PullableWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public PullableWebView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown()
	{
		// 滚动到顶部且允许下拉时才可下拉
		return getScrollY() == 0 && canPullDown == 1;
	}

	@Override
	public boolean canPullUp()
	{
		return false;
	}
	public int getCanPullDown() {
		return canPullDown;
	}
	/**
	 * Any value but 1, such as 2 or 0, disables pull-down, even when the page is at the top.
	 */
	public void setCanPullDown(int canPullDown) {
		this.canPullDown = canPullDown;
	}
}
