/*
 * A vertical LinearLayout that builds one ListView filling it and hands it out through
 * getRefreshableView; the two switches take a flag and do nothing with it.
 */
package com.evvalio.jiagallery.widget.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 包着一个ListView的容器；下拉刷新与上拉加载没有调用者，故只保留开关
 */
public class PullToRefreshListView extends LinearLayout {

    private ListView mListView;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mListView = new ListView(context);
        // The list is added in the constructor, so it exists before any caller asks for it.
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ListView getRefreshableView() {
        return mListView;
    }

    public void setRefreshEnable(boolean enable) {
        // no pull gesture to switch off
    }

    public void setLoadMoreEnable(boolean enable) {
        // no pull gesture to switch off
    }
}
