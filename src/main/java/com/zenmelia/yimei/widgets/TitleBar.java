/*
 * Wrapper around the title area of a BaseActivity's layout. The constructor finds the left, right
 * and center texts and the parent layout, and makes a click on the left text call
 * finishMyActivity. The other methods set the title, hand out the text views and toggle
 * visibility, so the content view must be set before construction.
 */
package com.zenmelia.yimei.widgets;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmelia.yimei.R;
import com.zenmelia.yimei.activity.BaseActivity;

public class TitleBar {

    private BaseActivity activity;
    private TextView mLeftText, mRightText, mTitleText;
    private RelativeLayout mParentLayout;

    public TitleBar(Activity activity) {
        this.activity = (BaseActivity) activity;
        initViews();
        initEvents();
    }

    private void initViews() {
        mLeftText = (TextView) activity.findViewById(R.id.tv_left);
        mRightText = (TextView) activity.findViewById(R.id.tv_right);
        mTitleText = (TextView) activity.findViewById(R.id.tv_title);
        mParentLayout = (RelativeLayout) activity.findViewById(R.id.rl_title);
    }

    private void initEvents() {
        mLeftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finishMyActivity();
            }
        });
    }

    public void setTitle(int resid) {
        mTitleText.setText(resid);
    }

    public void setTitle(String str) {
        mTitleText.setText(str);
    }

    /**
     * Returns the same view as getmTitleText and leaves its visibility unchanged.
     */
    public TextView getCenterText() {
        return mTitleText;
    }

    /**
     * Fetching the left or right text also makes it visible, so calling a getter is enough to show
     * it.
     */
    public TextView getLeftText() {
        mLeftText.setVisibility(View.VISIBLE);
        return mLeftText;
    }

    public void hideLeftText() {
        // INVISIBLE hides the text but keeps its layout space, unlike GONE.
        mLeftText.setVisibility(View.INVISIBLE);
    }

    public TextView getRightText() {
        mRightText.setVisibility(View.VISIBLE);
        return mRightText;
    }

    public void hideRightText() {
        mRightText.setVisibility(View.INVISIBLE);
    }

    /**
     * Applies to the whole parent layout, not to the single texts.
     */
    public void setVisibility(int visibility) {
        mParentLayout.setVisibility(visibility);
    }

    public RelativeLayout getmParentLayout() {
        return mParentLayout;
    }

    /**
     * Replacing the layout changes only what setVisibility and getmParentLayout act on; the text
     * views found at construction are kept.
     */
    public void setmParentLayout(RelativeLayout mParentLayout) {
        this.mParentLayout = mParentLayout;
    }

    public TextView getmTitleText() {
        return mTitleText;
    }

}
