/*
 * Makes an ImageView pan and pinch-zoom through its image matrix. The matrix drawn is a fit-centre
 * base matrix followed by a user matrix; ScaleDragDetector turns touches into onScale and onDrag,
 * which change the user matrix, and checkMatrixBounds then shifts it so the image stays centred or
 * edge-to-edge before it is applied. A separate platform detector reports single taps. The parent
 * is kept from intercepting on finger down and let back in when a drag pushes past a horizontal
 * image edge, so a ViewPager can turn the page.
 */
package com.example.circlefriends.myorfriendalbum.uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.example.circlefriends.myorfriendalbum.uk.co.senab.photoview.gestures.GestureDetector;
import com.example.circlefriends.myorfriendalbum.uk.co.senab.photoview.gestures.OnGestureListener;
import com.example.circlefriends.myorfriendalbum.uk.co.senab.photoview.gestures.ScaleDragDetector;

/**
 * 让ImageView可以双指缩放、拖动，单击时通知OnChildViewClickLister。
 * 图片居中适配视图（基础矩阵），用户的缩放与拖动叠加在其上；
 * 在ViewPager里，图片拖到左右边缘时把事件交还给ViewPager翻页。
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener {

    public interface OnChildViewClickLister {
        void onClick();
    }

    /**
     * Bounds on the user matrix's scale, which is relative to the fitted image: 1 is the fitted
     * size and 3 is three times it.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    /**
     * Which horizontal image edges meet the view's edges after clamping: BOTH when the image is no
     * wider than the view, NONE when it overflows on both sides.
     */
    private static final int EDGE_NONE = -1;
    private static final int EDGE_LEFT = 0;
    private static final int EDGE_RIGHT = 1;
    private static final int EDGE_BOTH = 2;

    private final ImageView mImageView;
    private final GestureDetector mScaleDragDetector;
    private final android.view.GestureDetector mTapDetector;

    /**
     * The drawn matrix is rebuilt as base then user on each use; mValues is scratch space for
     * getScale.
     */
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private final float[] mValues = new float[9];

    /**
     * Starts as BOTH so a drag before any clamping can already release the parent.
     */
    private int mScrollEdge = EDGE_BOTH;
    private OnChildViewClickLister mClickLister;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        mImageView.setOnTouchListener(this);
        // setImageMatrix only takes effect with the MATRIX scale type.
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);

        Context context = imageView.getContext();
        mScaleDragDetector = new ScaleDragDetector(context);
        mScaleDragDetector.setOnGestureListener(this);
        mTapDetector = new android.view.GestureDetector(context,
                new android.view.GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        if (mClickLister != null) {
                            mClickLister.onClick();
                        }
                        return true;
                    }
                });
        // Fits any drawable already set; until the view is laid out its size is zero and the base
        // matrix stays identity.
        update();
    }

    public void setOnChildClickLister(OnChildViewClickLister lister) {
        mClickLister = lister;
    }

    /**
     * 图片或视图大小变化后重新适配，并取消用户的缩放与拖动
     */
    public void update() {
        updateBaseMatrix();
        // The user matrix is cleared after the base is rebuilt, then clamped and applied, so the
        // new fit starts unzoomed and centred.
        mSuppMatrix.reset();
        checkAndDisplayMatrix();
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Without a drawable of known size, scaling and dragging are skipped, but taps are still
        // detected.
        if (getDisplayRect() != null) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // keep the ViewPager out until a drag reaches an edge
                ViewParent parent = v.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            }
            mScaleDragDetector.onTouchEvent(ev);
        }
        mTapDetector.onTouchEvent(ev);
        // Consuming every event keeps the later move and up events coming to this listener.
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Moves reported during a pinch are dropped so a pinch does not also pan.
        if (mScaleDragDetector.isScaling()) {
            return;
        }
        mSuppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();

        ViewParent parent = mImageView.getParent();
        // The edge comes from the clamp checkAndDisplayMatrix just ran. Example: a zoomed image
        // pulled right past its left edge is shifted back and marked LEFT, so a move with dx ≥ 1
        // lets the parent intercept and page back; moves under one pixel do not count.
        if (parent != null && (mScrollEdge == EDGE_BOTH
                || (mScrollEdge == EDGE_LEFT && dx >= 1f)
                || (mScrollEdge == EDGE_RIGHT && dx <= -1f))) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        // ScaleDragDetector reports no flings: a drag stops where the finger leaves
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        float target = scale * scaleFactor;
        // Clamps the factor so the result lands on a bound. Example: scale 2.8 and factor 1.2 give
        // 3.36, so the factor becomes 3 / 2.8 ≈ 1.07 and the scale ends at 3.
        if (target < MIN_SCALE) {
            scaleFactor = MIN_SCALE / scale;
        } else if (target > MAX_SCALE) {
            scaleFactor = MAX_SCALE / scale;
        }
        // Scaling about the focus keeps the point between the fingers in place before the clamp
        // shifts the image.
        mSuppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
        checkAndDisplayMatrix();
    }

    private float getScale() {
        // Only the X scale is read; every postScale here uses the same factor on both axes.
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    private int getViewWidth() {
        // Content width without padding; the bounds are measured against this area.
        return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
    }

    private int getViewHeight() {
        return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
    }

    private void updateBaseMatrix() {
        mBaseMatrix.reset();
        Drawable d = mImageView.getDrawable();
        int viewWidth = getViewWidth();
        int viewHeight = getViewHeight();
        // With no drawable, no layout yet, or no intrinsic size, the base stays identity.
        if (d == null || viewWidth <= 0 || viewHeight <= 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, viewWidth, viewHeight);
        // CENTER fits the whole image and centres it. Example: a 2000×1000 image in a 1000×1000
        // view is scaled by 0.5 to 1000×500 and moved down 250.
        mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
    }

    /**
     * Returns the same shared matrix on every call, overwritten each time.
     */
    private Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        // Post-concatenating applies the user matrix after the fit, so user translations are in
        // view pixels.
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    /**
     * @return 图片当前显示的区域，没有图片或图片没有固有大小时为null
     */
    private RectF getDisplayRect() {
        Drawable d = mImageView.getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return null;
        }
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // The same RectF is refilled on each call, so a caller must use it before the next call.
        getDrawMatrix().mapRect(mDisplayRect);
        return mDisplayRect;
    }

    private void checkAndDisplayMatrix() {
        checkMatrixBounds();
        // Clamping before applying means a drag or pinch never shows the image out of bounds, even
        // for one frame.
        mImageView.setImageMatrix(getDrawMatrix());
    }

    /**
     * 比视图小的方向居中，比视图大的方向不留空白，并记下图片到了哪个左右边缘
     */
    private void checkMatrixBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        int viewWidth = getViewWidth();
        int viewHeight = getViewHeight();
        float deltaX = 0;
        float deltaY = 0;

        // Vertically a smaller image is centred and a larger one is pulled back so no gap shows at
        // top or bottom. Example: height 500 in a 1000 view with top 300 gives deltaY = 250 − 300
        // = −50.
        if (rect.height() <= viewHeight) {
            deltaY = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }

        // Example: view width 1000 and an image 2000 wide with left at 40 give deltaX = −40 and
        // edge LEFT; with left −100 and right 1900 nothing moves and the edge is NONE.
        if (rect.width() <= viewWidth) {
            deltaX = (viewWidth - rect.width()) / 2 - rect.left;
            mScrollEdge = EDGE_BOTH;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
            mScrollEdge = EDGE_LEFT;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
            mScrollEdge = EDGE_RIGHT;
        } else {
            mScrollEdge = EDGE_NONE;
        }
        // The correction goes into the user matrix, so later gestures build on the clamped
        // position.
        mSuppMatrix.postTranslate(deltaX, deltaY);
    }
}
