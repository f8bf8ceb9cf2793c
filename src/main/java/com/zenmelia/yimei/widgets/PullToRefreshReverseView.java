package com.zenmelia.yimei.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A PullToRefreshView for a list whose newest rows are at the bottom (a chat thread): pulling
 * down at the top loads more (older) rows, pulling up at the bottom refreshes. Only the labels
 * and the listener types differ.
 */
public class PullToRefreshReverseView extends PullToRefreshView {

    /**
     * Separate listener types so callers receive this subclass.
     */
    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshReverseView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshReverseView view);
    }

    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;

    public PullToRefreshReverseView(Context context, AttributeSet attrs) {
        // Header labels say load and footer labels say refresh, the reverse of the base class.
        super(context, attrs, new String[]{"下拉加载更多", "松开后加载", "正在加载..."},
                new String[]{"上拉刷新", "松开后刷新", "正在刷新..."});
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        mOnFooterRefreshListener = listener;
    }

    @Override
    void notifyHeaderRefresh() {
        if (mOnHeaderRefreshListener != null) {
            mOnHeaderRefreshListener.onHeaderRefresh(this);
        }
    }

    @Override
    void notifyFooterRefresh() {
        if (mOnFooterRefreshListener != null) {
            mOnFooterRefreshListener.onFooterRefresh(this);
        }
    }
}
