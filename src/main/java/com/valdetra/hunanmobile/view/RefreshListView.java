/*
 * Adds a pull-down header on top of DropListView's load-more footer: the header is hidden by a
 * negative top padding and revealed by dragging down while the list is at its top. Dragging past
 * the header's full height switches to release-to-refresh, and lifting then locks the header open
 * and calls onDownPullRefresh on the listener it shares with the parent. Until hideHeaderView is
 * called, later moves no longer change the header.
 */
package com.valdetra.hunanmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valdetra.hunanmobile.R;

/**
 * 下拉刷新、上拉加载更多的 ListView，下拉头部是第 0 行
 */
public class RefreshListView extends DropListView {

    private static final int DOWN_PULL = 0;// 下拉中
    private static final int RELEASE_REFRESH = 1;// 松开刷新
    private static final int REFRESHING = 2;// 正在刷新

    private View headerView;
    private TextView tv_state;
    private int headerViewHeight;
    private int currentState = DOWN_PULL;
    /**
     * -1 marks that no ACTION_DOWN has been seen for the current gesture, so the first move takes
     * its place as the start point.
     */
    private float downY = -1;

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerView = LayoutInflater.from(context).inflate(R.layout.list_refresh_header, this, false);
        tv_state = (TextView) headerView.findViewById(R.id.tv_refresh_state);
        headerView.measure(0, 0);
        headerViewHeight = headerView.getMeasuredHeight();
        headerView.setPadding(0, -headerViewHeight, 0, 0);
        addHeaderView(headerView, null, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY == -1) {
                    downY = ev.getY();
                }
                // Half the finger travel is added to the hidden offset: with a 100 px header, a
                // 240 px drag gives -100 + 120 = 20, past zero, so lifting refreshes; a 100 px
                // drag gives -50 and stays in pull mode.
                int paddingTop = -headerViewHeight + (int) ((ev.getY() - downY) / 2);
                if (currentState != REFRESHING && getFirstVisiblePosition() == 0 && paddingTop > -headerViewHeight) {
                    headerView.setPadding(0, paddingTop, 0, 0);
                    currentState = paddingTop > 0 ? RELEASE_REFRESH : DOWN_PULL;
                    tv_state.setText(currentState == RELEASE_REFRESH ? "松开刷新" : "下拉刷新");
                    // Consuming the move keeps the list from scrolling while the header is being
                    // pulled.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                downY = -1;
                if (currentState == RELEASE_REFRESH) {
                    currentState = REFRESHING;
                    headerView.setPadding(0, 0, 0, 0);
                    tv_state.setText("正在刷新...");
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onDownPullRefresh();
                    }
                } else if (currentState == DOWN_PULL) {
                    // Released short of the threshold: the header is hidden again and no listener
                    // is called.
                    headerView.setPadding(0, -headerViewHeight, 0, 0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** 刷新完成，隐藏头部 */
    public void hideHeaderView() {
        headerView.setPadding(0, -headerViewHeight, 0, 0);
        tv_state.setText("下拉刷新");
        currentState = DOWN_PULL;
    }
}
