/*
 * A RelativeLayout whose Pullable checks return fixed answers: canPullDown is always true and
 * canPullUp always false, whatever the layout's content or scroll position. The constructors only
 * pass their arguments to RelativeLayout, and the four-argument one is marked for API 21
 * (Lollipop) and up.
 */
package com.valdetra.hunanmobile.view.pullableWebview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 可下拉的relativeLayout
 * 
 */
public class PullableRelativeLayout extends RelativeLayout implements Pullable
{

	public PullableRelativeLayout(Context context)
	{
		super(context);
	}

	public PullableRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public PullableRelativeLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public PullableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public boolean canPullDown()
	{
		return true;
	}

	@Override
	public boolean canPullUp()
	{
		return false;
	}

}
