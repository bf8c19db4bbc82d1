/*
 * A ViewPager that catches IllegalArgumentException thrown during touch interception and answers
 * false, so the event stays with the child instead of crashing the app.
 */
package com.evvalio.jiagallery.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 装载可缩放图片(PhotoView)的ViewPager：
 * 双指缩放时ViewPager拦截事件会抛出 pointerIndex out of range，这里忽略该异常。
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
