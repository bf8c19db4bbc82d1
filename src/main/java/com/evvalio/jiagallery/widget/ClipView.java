/*
 * Draws a translucent mask over the whole view with a circular hole in the middle, its diameter
 * the view's shorter side, and reports the top offset of the square that circle fits in.
 */
package com.evvalio.jiagallery.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 头像截取框：盖在图片上的半透明遮罩，中间是边长为视图短边的圆形截取区域
 */
public class ClipView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    /**
     * 截取框上边到视图上边的距离
     */
    private int moveDistance;

    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xaa000000);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int side = Math.min(w, h);
        // Centres the square vertically: a 1080×1920 view gives side 1080 and offset (1920 − 1080)
        // / 2 = 420, while a landscape view gives 0.
        moveDistance = (h - side) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int side = Math.min(width, height);
        // The path is reused on every draw, so it is cleared first or old shapes would pile up.
        mPath.reset();
        // With even-odd filling, the area inside both the rectangle and the circle counts twice
        // and stays unpainted, which cuts the hole.
        mPath.setFillType(Path.FillType.EVEN_ODD);
        mPath.addRect(0, 0, width, height, Path.Direction.CW);
        mPath.addCircle(width / 2f, height / 2f, side / 2f, Path.Direction.CW);
        canvas.drawPath(mPath, mPaint);
    }

    /**
     * @return 截取框上边到视图上边的距离（截取框是居中的正方形，边长为视图短边）
     */
    public int getMoveDistande() {
        return moveDistance;
    }
}
