/*
 * Feeds each touch event to a platform ScaleGestureDetector, whose scale steps go to the
 * listener's onScale, and tracks one active pointer to report drag steps to onDrag. A drag starts
 * only once that pointer has moved the touch slop from where it went down. The listener must be
 * set before the first event arrives.
 */
package com.example.circlefriends.myorfriendalbum.uk.co.senab.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

/**
 * GestureDetector的实现：双指缩放交给android.view.ScaleGestureDetector，
 * 拖拽跟随当前活动的手指，移动超过touch slop后才开始
 */
public class ScaleDragDetector implements GestureDetector {

    private static final int INVALID_POINTER_ID = -1;

    private final ScaleGestureDetector mScaleDetector;
    /**
     * Platform touch slop in pixels, scaled for screen density.
     */
    private final float mTouchSlop;
    private OnGestureListener mListener;
    private int mActivePointerId = INVALID_POINTER_ID;
    private float mLastTouchX;
    private float mLastTouchY;
    private boolean mIsDragging;

    public ScaleDragDetector(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // A NaN or infinite factor is not passed on, so the matrix is never multiplied by
                // it.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }
                mListener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        mListener = listener;
    }

    @Override
    public boolean isScaling() {
        return mScaleDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The scale detector sees each event first, so isScaling already reflects this event when
        // onDrag runs.
        mScaleDetector.onTouchEvent(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture follows the first finger from its down point and is not yet a
                // drag.
                mActivePointerId = ev.getPointerId(0);
                mLastTouchX = ev.getX();
                mLastTouchY = ev.getY();
                mIsDragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(mActivePointerId);
                // No index is found when no pointer is active, so the move is ignored.
                if (index < 0) {
                    break;
                }
                float x = ev.getX(index);
                float y = ev.getY(index);
                float dx = x - mLastTouchX;
                float dy = y - mLastTouchY;
                if (!mIsDragging) {
                    // Until the drag starts the last position is not updated, so the distance is
                    // measured from the down point. Example: with slop 16, a finger 10 px away
                    // does nothing; at 20 px the drag starts and onDrag gets the whole 20 px.
                    mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
                }
                if (mIsDragging) {
                    mListener.onDrag(dx, dy);
                    mLastTouchX = x;
                    mLastTouchY = y;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // the active finger went up: carry on with another one
                int upIndex = ev.getActionIndex();
                if (ev.getPointerId(upIndex) == mActivePointerId) {
                    // Takes over whichever of the first two pointers is not lifting and restarts
                    // from its position so the image does not jump.
                    int newIndex = upIndex == 0 ? 1 : 0;
                    mActivePointerId = ev.getPointerId(newIndex);
                    mLastTouchX = ev.getX(newIndex);
                    mLastTouchY = ev.getY(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the pointer makes later moves ignored until the next down.
                mActivePointerId = INVALID_POINTER_ID;
                mIsDragging = false;
                break;
            default:
                break;
        }
        // Always reports the event as handled.
        return true;
    }
}
