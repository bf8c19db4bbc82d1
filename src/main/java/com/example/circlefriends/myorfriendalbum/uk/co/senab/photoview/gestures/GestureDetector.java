/*
 * Contract for a detector that consumes MotionEvents, reports whether scaling is active, and
 * forwards recognized gestures to one OnGestureListener.
 */
package com.example.circlefriends.myorfriendalbum.uk.co.senab.photoview.gestures;

import android.view.MotionEvent;

/**
 * 定义了一组Photo感兴趣的Touch事件的监听器
 * @interface GestureDetector
 *
 */
public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

}
