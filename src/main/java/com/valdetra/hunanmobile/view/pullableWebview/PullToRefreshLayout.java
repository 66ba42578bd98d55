/*
 * Wraps one content view, which must implement Pullable and carry margin layout params, between a
 * header and a footer that it inflates itself, and shifts all three by a vertical offset it keeps
 * during a drag. Touches are read in dispatchTouchEvent before the children see them; pull
 * distances drive the state, and onLayout places the views from pullDownY + pullUpY. Releasing
 * past the header (footer) height starts a refresh (load) and calls the listener. refreshFinish or
 * loadmoreFinish then shows the result, and SHOW_RESULT_TIME later the hide runnable slides
 * everything back.
 */
package com.valdetra.hunanmobile.view.pullableWebview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdetra.hunanmobile.R;

/**
 * 下拉刷新、上拉加载的布局：头部 + 可拉动的内容(Pullable) + 底部
 * 内容是否可拉由 Pullable.canPullDown()/canPullUp() 决定，拉过头部(底部)的高度松手即刷新(加载)
 * 
 */
public class PullToRefreshLayout extends RelativeLayout
{
	/** 刷新/加载结果：成功 */
	public static final int SUCCEED = 0;
	/** 刷新/加载结果：失败 */
	public static final int FAIL = 1;

	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;
	private int state = INIT;

	/** 手指移动距离与界面移动距离之比 */
	private static final float RATIO = 2;
	/** 结果显示多久后收起 */
	private static final long SHOW_RESULT_TIME = 1000;

	private OnRefreshListener mListener;
	private float lastY;
	/** 下拉距离(>=0)与上拉距离(<=0) */
	private float pullDownY = 0, pullUpY = 0;
	/** 松手即刷新/加载的距离：头部、底部的高度 */
	private float refreshDist = 0, loadmoreDist = 0;
	/** 本次触摸是否已在拉动 */
	private boolean pulling = false;

	private View headView, pullableView, footView;
	private TextView headText, footText;

	/**
	 * Clears both pull distances and lays out again, which moves the header and footer back out of
	 * sight and resets both texts through changeState(INIT).
	 */
	private final Runnable hide = new Runnable()
	{
		@Override
		public void run()
		{
			if (state == DONE)
			{
				pullDownY = 0;
				pullUpY = 0;
				changeState(INIT);
				requestLayout();
			}
		}
	};

	public interface OnRefreshListener
	{
		/** 刷新操作 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** 加载操作 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener)
	{
		mListener = listener;
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// 布局里只有内容，头部和底部在这里加入
		pullableView = getChildAt(0);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		headView = inflater.inflate(R.layout.ptr_head, this, false);
		footView = inflater.inflate(R.layout.ptr_foot, this, false);
		// Index 0 puts the header before the content and the footer goes last, which is why
		// getChildAt(0) has to be read before these additions.
		addView(headView, 0);
		addView(footView);
		headText = (TextView) headView.findViewById(R.id.ptr_head_text);
		footText = (TextView) footView.findViewById(R.id.ptr_foot_text);
	}

	/**
	 * Sets the state and the matching texts; DONE changes no text, so the result text written by
	 * the finish methods stays on screen.
	 */
	private void changeState(int to)
	{
		state = to;
		switch (state)
		{
		case INIT:
			headText.setText(R.string.ptr_pull_to_refresh);
			footText.setText(R.string.ptr_pullup_to_load);
			break;
		case RELEASE_TO_REFRESH:
			headText.setText(R.string.ptr_release_to_refresh);
			break;
		case REFRESHING:
			headText.setText(R.string.ptr_refreshing);
			break;
		case RELEASE_TO_LOAD:
			footText.setText(R.string.ptr_release_to_load);
			break;
		case LOADING:
			footText.setText(R.string.ptr_loading);
			break;
		}
	}

	/**
	 * 刷新结束
	 * 
	 * @param refreshResult
	 *            SUCCEED 成功，FAIL 失败
	 */
	public void refreshFinish(int refreshResult)
	{
		headText.setText(refreshResult == SUCCEED ? R.string.ptr_refresh_succeed : R.string.ptr_refresh_fail);
		changeState(DONE);
		postDelayed(hide, SHOW_RESULT_TIME);
	}

	/**
	 * 加载结束
	 * 
	 * @param loadResult
	 *            SUCCEED 成功，FAIL 失败
	 */
	public void loadmoreFinish(int loadResult)
	{
		footText.setText(loadResult == SUCCEED ? R.string.ptr_load_succeed : R.string.ptr_load_fail);
		changeState(DONE);
		postDelayed(hide, SHOW_RESULT_TIME);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Half the finger travel becomes view travel: a 60 px move gives dy = 30.
			float dy = (ev.getY() - lastY) / RATIO;
			lastY = ev.getY();
			Pullable pullable = (Pullable) pullableView;
			// Once pulled down, every move goes to this branch, upward ones too, until pullDownY
			// is back at 0; a new pull-down needs the footer fully back (pullUpY == 0), no load
			// running and content able to go down.
			if (pullDownY > 0 || (dy > 0 && pullUpY == 0 && state != LOADING && pullable.canPullDown()))
			{
				pullDownY = Math.max(0, pullDownY + dy);
				// The text follows the distance only in these two states; while refreshing,
				// loading or showing a result the view still moves but the state stays.
				if (state == INIT || state == RELEASE_TO_REFRESH)
					changeState(pullDownY >= refreshDist ? RELEASE_TO_REFRESH : INIT);
			} else if (pullUpY < 0 || (dy < 0 && state != REFRESHING && pullable.canPullUp()))
			{
				pullUpY = Math.min(0, pullUpY + dy);
				if (state == INIT || state == RELEASE_TO_LOAD)
					changeState(-pullUpY >= loadmoreDist ? RELEASE_TO_LOAD : INIT);
			} else
			{
				break;
			}
			if (!pulling)
			{
				// 开始拉动：内容不再接收这次触摸
				pulling = true;
				// The children get a copy turned into ACTION_CANCEL so the content drops its own
				// gesture; later moves of this touch are returned as consumed and never reach
				// them.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			requestLayout();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (state == RELEASE_TO_REFRESH)
			{
				changeState(REFRESHING);
				// The header is pinned fully open at its own height, however far it was pulled.
				pullDownY = refreshDist;
				requestLayout();
				if (mListener != null)
					mListener.onRefresh(this);
			} else if (state == RELEASE_TO_LOAD)
			{
				changeState(LOADING);
				pullUpY = -loadmoreDist;
				requestLayout();
				if (mListener != null)
					mListener.onLoadMore(this);
			} else if (state == INIT)
			{
				// Released short of either threshold: both views snap back.
				pullDownY = 0;
				pullUpY = 0;
				requestLayout();
			}
			// The children already had ACTION_CANCEL, so the release is not passed on to them.
			if (pulling)
				return true;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// Thresholds are the heights measured by RelativeLayout's own onMeasure, read again on
		// every layout.
		refreshDist = headView.getMeasuredHeight();
		loadmoreDist = footView.getMeasuredHeight();
		// Only one of the two distances is nonzero in a pull, so this is a signed offset: with
		// pullDownY 60 and an 80 px header, the header spans -20 to 60 and the content starts at
		// 60 plus its top margin.
		int offset = (int) (pullDownY + pullUpY);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) pullableView.getLayoutParams();
		int top = offset + lp.topMargin;
		int bottom = top + pullableView.getMeasuredHeight() + lp.bottomMargin;
		headView.layout(0, offset - headView.getMeasuredHeight(), headView.getMeasuredWidth(), offset);
		pullableView.layout(lp.leftMargin, top, lp.leftMargin + pullableView.getMeasuredWidth(), bottom - lp.bottomMargin);
		footView.layout(0, bottom, footView.getMeasuredWidth(), bottom + footView.getMeasuredHeight());
	}
}
