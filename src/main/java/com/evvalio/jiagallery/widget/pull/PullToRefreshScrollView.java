/*
 * A vertical LinearLayout holding one ScrollView that fills it; every child added through addView
 * goes into that ScrollView instead, and the two switches ignore their flag.
 */
package com.evvalio.jiagallery.widget.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 包着一个ScrollView的容器；布局里写在它里面的子视图（ScrollView只能有一个）放进ScrollView。
 * 下拉刷新与上拉加载没有调用者，故只保留开关
 */
public class PullToRefreshScrollView extends LinearLayout {

    private ScrollView mScrollView;

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mScrollView = new ScrollView(context);
        // Goes through super.addView because the overridden addView would pass the ScrollView to
        // its own addView; index -1 appends.
        super.addView(mScrollView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        mScrollView.addView(child, index, params);
    }

    public ScrollView getRefreshableView() {
        return mScrollView;
    }

    public void setRefreshEnable(boolean enable) {
        // no pull gesture to switch off
    }

    public void setLoadMoreEnable(boolean enable) {
        // no pull gesture to switch off
    }
}
