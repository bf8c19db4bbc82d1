/*
 * Keeps one Matrix as the image transform. initMatrix resets it whenever the drawable or the size
 * changes. Touch moves translate it, and the scale detector's callback scales it around the pinch
 * focus. After each move or scale, checkBounds pulls it back so no gap shows inside the frame.
 * clip then draws the drawable through the same matrix into a bitmap the size of the frame. The
 * scale that initMatrix finds for covering the frame is the zoom floor in onScale, and that scale
 * times MAX_SCALE_TIMES is the ceiling.
 */
package com.evvalio.jiagallery.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 头像截取用的图片：单指拖动、双指缩放，图片始终盖满居中的正方形截取框（边长为视图短边，与ClipView一致）
 */
public class ClipImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Zoom ceiling as a multiple of the cover-the-frame scale.
     */
    private static final float MAX_SCALE_TIMES = 4f;

    private final Matrix mMatrix = new Matrix();
    /**
     * Scratch buffer for reading matrix entries without allocating on each scale event.
     */
    private final float[] mValues = new float[9];
    /**
     * Scratch rectangle for the image's mapped bounds in checkBounds.
     */
    private final RectF mRect = new RectF();
    private ScaleGestureDetector mScaleDetector;
    /**
     * Smallest scale at which the image still covers the frame; set by initMatrix.
     */
    private float mMinScale;
    /**
     * Focal point of the previous event, used to turn moves into deltas.
     */
    private float mLastX;
    private float mLastY;

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes the view draw with the matrix passed to setImageMatrix
        // instead of fitting the image itself.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, this);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable restarts the transform at the minimum scale, centred.
        initMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initMatrix();
    }

    /**
     * 缩放到刚好盖满截取框并居中
     */
    private void initMatrix() {
        // called by ImageView's constructor before the fields exist
        if (mMatrix == null) {
            return;
        }
        Drawable d = getDrawable();
        int width = getWidth();
        int height = getHeight();
        // Without a drawable, a laid-out size or intrinsic dimensions (colour drawables report -1)
        // there is nothing to fit, so the matrix keeps its current value.
        if (d == null || width == 0 || height == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        int side = Math.min(width, height);
        // The larger ratio makes the shorter image side fill the frame: a 1000x500 image in a
        // 400x600 view (side 400) gets max(0.4, 0.8) = 0.8, which is 800x400.
        mMinScale = Math.max(side / (float) dw, side / (float) dh);
        mMatrix.setScale(mMinScale, mMinScale);
        // Centres the scaled image: (400 - 800)/2 = -200 across and (600 - 400)/2 = 100 down, so
        // it spans 100–500 vertically, exactly the frame.
        mMatrix.postTranslate((width - dw * mMinScale) / 2f, (height - dh * mMinScale) / 2f);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // The detector sees every event first, and the drag below handles the same events, so a
        // two-finger gesture both pans and zooms.
        mScaleDetector.onTouchEvent(event);

        // drag by the focal point of the pointers that stay down
        int action = event.getActionMasked();
        // On POINTER_UP the lifting finger is still in the event, so it is left out of the
        // average; otherwise the focal point would jump as it lifts.
        int skipIndex = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0;
        float sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skipIndex) {
                continue;
            }
            sumX += event.getX(i);
            sumY += event.getY(i);
            count++;
        }
        // count is 0 only when no pointer is left, and then the last point is kept.
        float x = count > 0 ? sumX / count : mLastX;
        float y = count > 0 ? sumY / count : mLastY;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            // Any change in the set of pointers resets the reference point without moving the
            // image, so adding or lifting a finger causes no shift.
            case MotionEvent.ACTION_POINTER_UP:
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                mMatrix.postTranslate(x - mLastX, y - mLastY);
                checkBounds();
                setImageMatrix(mMatrix);
                mLastX = x;
                mLastY = y;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scale = getScale();
        float factor = detector.getScaleFactor();
        // Clamps the zoom to between mMinScale and 4 × mMinScale: at scale 2.0 with a minimum of
        // 0.8, a factor of 2 would give 4.0, more than 3.2, so the factor becomes 1.6.
        if (scale * factor < mMinScale) {
            factor = mMinScale / scale;
        } else if (scale * factor > mMinScale * MAX_SCALE_TIMES) {
            factor = mMinScale * MAX_SCALE_TIMES / scale;
        }
        // Scaling about the pinch focus keeps the point under the fingers still; checkBounds then
        // closes any gap this opens at an edge.
        mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        checkBounds();
        setImageMatrix(mMatrix);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Accepts every scale gesture so that onScale keeps receiving updates.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    private float getScale() {
        mMatrix.getValues(mValues);
        // The matrix is only ever scaled equally on both axes and translated, so the X scale entry
        // alone gives the scale.
        return mValues[Matrix.MSCALE_X];
    }

    /**
     * 图片不能离开截取框
     */
    private void checkBounds() {
        Drawable d = getDrawable();
        int side = Math.min(getWidth(), getHeight());
        // The frame is the centred square with the view's shorter side.
        float frameLeft = (getWidth() - side) / 2f;
        float frameTop = (getHeight() - side) / 2f;
        mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // Maps the drawable's bounds into view coordinates under the current matrix.
        mMatrix.mapRect(mRect);
        float dx = 0;
        float dy = 0;
        // Only one side can show a gap, because the scale stays at or above the cover scale and so
        // the image is at least as large as the frame. With frame left 0 and image left 30, dx is
        // -30.
        if (mRect.left > frameLeft) {
            dx = frameLeft - mRect.left;
        } else if (mRect.right < frameLeft + side) {
            dx = frameLeft + side - mRect.right;
        }
        if (mRect.top > frameTop) {
            dy = frameTop - mRect.top;
        } else if (mRect.bottom < frameTop + side) {
            dy = frameTop + side - mRect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
    }

    /**
     * 截取截取框内的图片
     *
     * @param distance 截取框上边到视图上边的距离（ClipView.getMoveDistande()）
     * @return 截取框内的图片，没有图片时为null
     */
    public Bitmap clip(int distance) {
        Drawable d = getDrawable();
        int side = Math.min(getWidth(), getHeight());
        if (d == null || side <= 0) {
            return null;
        }
        // The frame's left edge comes from centring, while its top comes from distance.
        int left = (getWidth() - side) / 2;
        // Costs 4 bytes a pixel: a 400 px side takes 400 × 400 × 4 = 640,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Moves the frame's corner to the bitmap origin and adds the padding the view applies when
        // drawing. The same matrix is then applied, so the bitmap holds exactly what the frame
        // shows.
        canvas.translate(getPaddingLeft() - left, getPaddingTop() - distance);
        canvas.concat(mMatrix);
        d.draw(canvas);
        return bitmap;
    }
}
