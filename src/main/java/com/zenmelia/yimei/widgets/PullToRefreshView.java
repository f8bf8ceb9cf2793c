/*
 * A vertical layout that wraps a list and lets the user pull a header down from above it or a
 * footer up from below it. Touches go to onInterceptTouchEvent first. Once canPull accepts a move,
 * the rest of the gesture goes to onTouchEvent. There, moveHeader shifts the header's top margin
 * by a third of the finger's travel, and showHeader or showFooter update the labels and arrow.
 * Releasing in the RELEASE state starts a refresh and calls the listener. While either side is
 * refreshing, no new pull starts until the matching on...RefreshComplete resets the margin.
 */
package com.zenmelia.yimei.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenmelia.yimei.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Wraps one list (its child in XML): pulling down at the list's top shows a header and, released
 * past the header's height, calls onHeaderRefresh; pulling up at its bottom does the same with a
 * footer and onFooterRefresh. The listener ends the refresh with on...RefreshComplete().
 * <p>
 * The header sits above the list with a negative top margin equal to its height; moving that
 * margin moves the header, the list and the footer (below the list) together.
 */
public class PullToRefreshView extends LinearLayout {

    /**
     * Called once each time a header refresh starts. The listener must later call
     * onHeaderRefreshComplete, or further pulls stay blocked.
     */
    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    /**
     * Called once each time a footer refresh starts. The listener must later call
     * onFooterRefreshComplete, or further pulls stay blocked.
     */
    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    // States, also the indexes of the labels.
    private static final int PULL = 0;
    private static final int RELEASE = 1;
    private static final int REFRESHING = 2;

    /**
     * Three labels each, indexed by PULL, RELEASE and REFRESHING.
     */
    private String[] headerLabels;
    private String[] footerLabels;
    private View mHeaderView, mFooterView;
    private ImageView mHeaderImage, mFooterImage;
    private ProgressBar mHeaderProgress, mFooterProgress;
    private TextView mHeaderText, mFooterText, mHeaderUpdatedText;
    /**
     * Measured once when the view is created and never updated afterwards.
     */
    private int mHeaderHeight, mFooterHeight;
    private int mHeaderState = PULL, mFooterState = PULL;
    /**
     * Stays null when no child is an AbsListView, and canPull then never starts a pull.
     */
    private AbsListView mListView;
    private int mTouchSlop;
    /**
     * Screen Y of the touch-down, or of the last move that was processed.
     */
    private int mLastY;
    /**
     * mPullingDown is set by canPull and only has meaning while mDragging is true.
     */
    private boolean mDragging, mPullingDown;
    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        this(context, attrs, new String[]{"下拉刷新", "松开后刷新", "正在刷新..."},
                new String[]{"上拉加载更多", "松开后加载", "正在加载..."});
    }

    /**
     * Lets subclasses supply their own labels. Each array needs at least three entries.
     */
    PullToRefreshView(Context context, AttributeSet attrs, String[] headerLabels, String[] footerLabels) {
        super(context, attrs);
        setOrientation(VERTICAL);
        this.headerLabels = headerLabels;
        this.footerLabels = footerLabels;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Added now, so it comes before the children inflated from XML.
        mHeaderView = LayoutInflater.from(context).inflate(R.layout.refresh_header, this, false);
        mHeaderImage = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
        mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
        mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
        mHeaderUpdatedText = (TextView) mHeaderView.findViewById(R.id.head_lastUpdatedTextView);
        // The label is set before measuring, so the measured height includes the text.
        showHeader(PULL);
        mHeaderHeight = measureHeight(mHeaderView);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
        // A negative top margin equal to the header's height hides the header just above the
        // visible area.
        params.topMargin = -mHeaderHeight;
        addView(mHeaderView, params);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after the XML children, so the footer sits below the list. It comes into view only
        // when the header's margin goes below -mHeaderHeight.
        mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
        mFooterImage = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
        mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
        mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
        showFooter(PULL);
        mFooterHeight = measureHeight(mFooterView);
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
        // If there are several lists, the last AbsListView child wins.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AbsListView) {
                mListView = (AbsListView) getChildAt(i);
            }
        }
    }

    /**
     * An UNSPECIFIED size in both directions yields the view's natural height before layout.
     */
    private static int measureHeight(View view) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        return view.getMeasuredHeight();
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        mOnFooterRefreshListener = listener;
    }

    /**
     * Package-private so a subclass can override it and call its own listener types. An override
     * replaces the call to the listener set here.
     */
    void notifyHeaderRefresh() {
        if (mOnHeaderRefreshListener != null) {
            mOnHeaderRefreshListener.onHeaderRefresh(this);
        }
    }

    void notifyFooterRefresh() {
        if (mOnFooterRefreshListener != null) {
            mOnFooterRefreshListener.onFooterRefresh(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // mLastY is not updated on MOVE here, so canPull compares the total travel since the
        // finger went down against the touch slop. Returning true takes the rest of the gesture
        // away from the list.
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                mDragging = canPull(y - mLastY);
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Also reached when no child took the touch, so the pull may start here.
                if (!mDragging) {
                    // Reached when no child took the touch, so a pull can start here as well.
                    mDragging = canPull(y - mLastY);
                    if (!mDragging) {
                        return true;
                    }
                }
                // The returned top is the header's new margin, used below to choose the label.
                int top = moveHeader(y - mLastY);
                mLastY = y;
                if (mPullingDown) {
                    // When top reaches 0 or more, the header is fully shown and letting go will
                    // start a refresh.
                    if (top >= 0 && mHeaderState != RELEASE) {
                        showHeader(RELEASE);
                    } else if (top < 0 && mHeaderState != PULL) {
                        showHeader(PULL);
                    }
                } else {
                    // When pulling up, top falls below -mHeaderHeight. For example, with header 60
                    // and footer 50, top -110 gives 110 >= 110, so the footer is fully shown.
                    boolean past = -top >= mHeaderHeight + mFooterHeight;
                    if (past && mFooterState != RELEASE) {
                        showFooter(RELEASE);
                    } else if (!past && mFooterState != PULL) {
                        showFooter(PULL);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Letting go short of RELEASE snaps the header back to its resting margin.
                    if (mPullingDown && mHeaderState == RELEASE) {
                        headerRefreshing();
                    } else if (!mPullingDown && mFooterState == RELEASE) {
                        footerRefreshing();
                    } else {
                        setHeaderTopMargin(-mHeaderHeight);
                    }
                }
                return true;
        }
        return true;
    }

    // Decides whether a move of deltaY belongs to this view, and in which direction.
    private boolean canPull(int deltaY) {
        // A move shorter than the touch slop is ignored, and so is any move while either side is
        // refreshing.
        if (Math.abs(deltaY) < mTouchSlop || mListView == null || mHeaderState == REFRESHING
                || mFooterState == REFRESHING) {
            return false;
        }
        View first = mListView.getChildAt(0);
        View last = mListView.getChildAt(mListView.getChildCount() - 1);
        // A pull down is allowed when the list is empty, or when its first item is on screen and
        // starts at or below the top padding.
        if (deltaY > 0 && (first == null
                || (mListView.getFirstVisiblePosition() == 0 && first.getTop() >= mListView.getPaddingTop()))) {
            mPullingDown = true;
            return true;
        }
        // A pull up is allowed when the list is empty, or when its last item is fully visible
        // above the bottom padding.
        if (deltaY < 0 && (last == null || (mListView.getLastVisiblePosition() == mListView.getCount() - 1
                && last.getBottom() <= mListView.getHeight() - mListView.getPaddingBottom()))) {
            mPullingDown = false;
            return true;
        }
        return false;
    }

    // Moves by a third of the finger's travel, never past the resting position.
    private int moveHeader(int deltaY) {
        // Integer division truncates: a move of 10 px shifts 3 px, and a move of 1 or 2 px shifts
        // nothing, although mLastY still advances.
        int top = ((LayoutParams) mHeaderView.getLayoutParams()).topMargin + deltaY / 3;
        // Clamps the margin so that a pull down never goes above the resting position and a pull
        // up never goes below it.
        top = mPullingDown ? Math.max(top, -mHeaderHeight) : Math.min(top, -mHeaderHeight);
        setHeaderTopMargin(top);
        return top;
    }

    private void setHeaderTopMargin(int topMargin) {
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        params.topMargin = topMargin;
        // Setting the params again triggers the relayout that moves the header, the list and the
        // footer together.
        mHeaderView.setLayoutParams(params);
    }

    private void showHeader(int state) {
        mHeaderState = state;
        mHeaderText.setText(headerLabels[state]);
        mHeaderImage.setVisibility(state == REFRESHING ? GONE : VISIBLE);
        // The arrow turns 180 degrees once letting go would refresh.
        mHeaderImage.setRotation(state == RELEASE ? 180 : 0);
        mHeaderProgress.setVisibility(state == REFRESHING ? VISIBLE : GONE);
    }

    // The footer's arrow points up until released.
    private void showFooter(int state) {
        mFooterState = state;
        mFooterText.setText(footerLabels[state]);
        mFooterImage.setVisibility(state == REFRESHING ? GONE : VISIBLE);
        mFooterImage.setRotation(state == RELEASE ? 0 : 180);
        mFooterProgress.setVisibility(state == REFRESHING ? VISIBLE : GONE);
    }

    private void headerRefreshing() {
        // A margin of 0 keeps the whole header visible while it refreshes.
        setHeaderTopMargin(0);
        showHeader(REFRESHING);
        notifyHeaderRefresh();
    }

    private void footerRefreshing() {
        // Moves everything up by the header and footer heights, so the footer stays fully visible
        // while it refreshes.
        setHeaderTopMargin(-(mHeaderHeight + mFooterHeight));
        showFooter(REFRESHING);
        notifyFooterRefresh();
    }

    /**
     * Returns the layout to rest and shows the current time as month-day hour:minute in the
     * last-updated line.
     */
    public void onHeaderRefreshComplete() {
        setHeaderTopMargin(-mHeaderHeight);
        showHeader(PULL);
        mHeaderUpdatedText.setText("最近更新：" + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
        mHeaderUpdatedText.setVisibility(VISIBLE);
    }

    /**
     * Returns the layout to rest without updating the time shown in the header.
     */
    public void onFooterRefreshComplete() {
        setHeaderTopMargin(-mHeaderHeight);
        showFooter(PULL);
    }
}
