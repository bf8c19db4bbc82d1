/*
 * Callback interface that receives drag offsets, the fling start point and velocity, and the scale
 * factor with its focus point.
 */
package com.example.circlefriends.myorfriendalbum.uk.co.senab.photoview.gestures;

/**
 * Photo图像触摸事件监听器接口 支持拖拽，滑动，缩放
 */
public interface OnGestureListener {

    public void onDrag(float dx, float dy);

    public void onFling(float startX, float startY, float velocityX,
            float velocityY);

    public void onScale(float scaleFactor, float focusX, float focusY);

}
