/*
 * Appends a footer row that starts hidden by a negative top padding equal to its own measured
 * height, and listens to its own scroll state. When scrolling stops or flings while the footer row
 * is the last visible item, it reveals the footer, scrolls to the end and calls onLoadingMore
 * once. Further calls wait until hideFooterView clears the loading flag, and setIsMore(false)
 * stops them altogether.
 */
package com.valdetra.hunanmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.valdetra.hunanmobile.R;

/**
 * 滑到底部时显示"正在加载"并回调 onLoadingMore 的 ListView
 */
public class DropListView extends ListView implements AbsListView.OnScrollListener {

    protected OnRefreshListener mOnRefreshListener;
    private View footerView;
    private int footerViewHeight;
    // 是否正在加载更多
    private boolean isLoadingMore = false;
    // 是否还有下一页
    private boolean isMore = true;

    public DropListView(Context context) {
        this(context, null);
    }

    public DropListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public DropListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        footerView = LayoutInflater.from(context).inflate(R.layout.list_refresh_footer, this, false);
        // measure(0, 0) passes UNSPECIFIED specs, so the result is the footer's natural height
        // before any layout has run.
        footerView.measure(0, 0);
        footerViewHeight = footerView.getMeasuredHeight();
        footerView.setPadding(0, -footerViewHeight, 0, 0);
        // The footer is added as not selectable (false), so taps on it are not item clicks.
        addFooterView(footerView, null, false);
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setIsMore(boolean isMore) {
        this.isMore = isMore;
    }

    /** 加载更多完成，隐藏底部 */
    public void hideFooterView() {
        footerView.setPadding(0, -footerViewHeight, 0, 0);
        isLoadingMore = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount() includes the footer, so count - 1 is the footer's own position; with 20 rows
        // plus the footer that is 20.
        if ((scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
                && getLastVisiblePosition() == getCount() - 1 && !isLoadingMore && isMore) {
            isLoadingMore = true;
            footerView.setPadding(0, 0, 0, 0);
            setSelection(getCount());
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onLoadingMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
