/*
 * An ImageView that hands touch handling and its image matrix to a PhotoViewAttacher, and asks it
 * to refit whenever the image or the view size changes; a tap goes to the listener set through
 * setOnChildClickLister.
 */
package com.example.circlefriends.myorfriendalbum.uk.co.senab.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动的ImageView，单击通知OnChildViewClickLister
 */
public class PhotoView extends ImageView {

    private PhotoViewAttacher mAttacher;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAttacher = new PhotoViewAttacher(this);
    }

    public void setOnChildClickLister(PhotoViewAttacher.OnChildViewClickLister lister) {
        mAttacher.setOnChildClickLister(lister);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor sets android:src before the attacher exists
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refitting here also drops any zoom and pan, so after a resize the image shows fitted
        // again; no null check is needed because construction has finished.
        mAttacher.update();
    }
}
