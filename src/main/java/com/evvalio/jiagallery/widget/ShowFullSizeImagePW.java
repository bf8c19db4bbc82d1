/*
 * Shows one or more images full screen in a focusable black popup that the user swipes through.
 * Each static showFullSize method checks its input, copies the URLs into a fresh ArrayList and
 * opens the popup at the anchor view's window origin. The private constructor wires a ViewPager to
 * an inner adapter. That adapter inflates one page per URL, loads the image asynchronously through
 * the shared image loader, and dismisses the popup when a page reports a click.
 */
package com.evvalio.jiagallery.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.example.circlefriends.myorfriendalbum.uk.co.senab.photoview.PhotoView;
import com.example.circlefriends.myorfriendalbum.uk.co.senab.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.evvalio.jiagallery.JiaApplication;
import com.evvalio.jiagallery.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShowFullSizeImagePW extends PopupWindow {

    /**
     * Returns quietly on a null context or a null or empty list; copying means later changes to
     * the caller's list do not reach the adapter.
     */
    public static void showFullSize(Context mContext, List<String> imageurls, View view, int position) {
        if (mContext == null || imageurls == null || imageurls.size() == 0) {
            return;
        }
        ArrayList<String> urls = new ArrayList<String>();
        urls.addAll(imageurls);
        ShowFullSizeImagePW mShowFullSizeImagePW = new ShowFullSizeImagePW(mContext, urls, position);
        mShowFullSizeImagePW.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Single-image form: the URL is wrapped in a one-element list and shown at page 0, so there is
     * nothing to swipe to.
     */
    public static void showFullSize(Context mContext, String imageurl, View view) {
        if (mContext == null || imageurl == null) {
            return;
        }
        ArrayList<String> urls = new ArrayList<String>();
        urls.add(imageurl);
        ShowFullSizeImagePW mShowFullSizeImagePW = new ShowFullSizeImagePW(mContext, urls, 0);
        mShowFullSizeImagePW.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);

    }

    /**
     * Arrays.asList gives a fixed-size view of the array, so it is copied into an ArrayList, the
     * type the constructor takes.
     */
    public static void showFullSize(Context mContext, String[] imageurls, View view, int position) {
        if (mContext == null || imageurls == null || imageurls.length == 0) {
            return;
        }
        ArrayList<String> urls = new ArrayList<String>(Arrays.asList(imageurls));
        ShowFullSizeImagePW mShowFullSizeImagePW = new ShowFullSizeImagePW(mContext, urls, position);
        mShowFullSizeImagePW.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);

    }

    /**
     * Reached only through the showFullSize methods, which have already rejected a null context
     * and null or empty input.
     */
    private ShowFullSizeImagePW(Context context, ArrayList<String> imageurls, int position) {
        super(context);
        ViewPager mViewPager = (ViewPager)View.inflate(context, R.layout.full_size_image_show, null);
        this.setContentView(mViewPager);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottomRightInLeftOut);
        // 0xff000000 is black with full alpha, so the screen beneath is fully covered.
        ColorDrawable dw = new ColorDrawable(0xff000000);
        this.setBackgroundDrawable(dw);
        mViewPager.setAdapter(new ImageListAdapter(imageurls, context));
        // The pager already starts at page 0, so only other positions jump, with false meaning no
        // scroll animation; for example, position 2 opens directly on the third image.
        if (position != 0) {
            mViewPager.setCurrentItem(position, false);
        }
    }

    /**
     * Holds the popup's URL list and registers itself as the click listener of every page it
     * creates, so a click on any page closes the whole popup.
     */
    private class ImageListAdapter extends PagerAdapter implements PhotoViewAttacher.OnChildViewClickLister {

        private Context mContext;

        private ArrayList<String> imageurls = null;
        // 异步加载图片类
        private ImageLoader mImageLoader = ImageLoader.getInstance();

        public ImageListAdapter(ArrayList<String> imageurls, Context mContext) {
            this.imageurls = imageurls;
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            // A null list gives zero pages instead of a crash.
            return imageurls == null ? 0 : imageurls.size();
        }

        @Override
        public void onClick() {
            // Calls the enclosing popup's dismiss, which is reachable because this is a non-static
            // inner class.
            dismiss();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Builds a fresh page on each call; nothing is cached, so destroyItem only has to
            // detach the view.
            String url = imageurls.get(position);
            View view = View.inflate(mContext, R.layout.item_pager_image_a, null);
            final PhotoView mPhotoView = (PhotoView)view.findViewById(R.id.photoView);
            final ProgressBar mProgressBar = (ProgressBar)view.findViewById(R.id.loading);
            mPhotoView.setOnChildClickLister(this);
            // The load runs asynchronously with the application's default options; the final
            // locals let the listener reach this page's own spinner.
            mImageLoader.displayImage(url, mPhotoView,
                JiaApplication.getInstance().getDefaultLoadImageOptions(), new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View imageView) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View imageView, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {
                        // Only a completed load hides the spinner; the other callbacks leave it as
                        // it is.
                        mProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View imageView) {

                    }
                });
            // The page is attached before returning, and the returned key is the view itself,
            // which isViewFromObject relies on.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Keys are the page views themselves, so an identity comparison is enough.
            return view == object;
        }

    }

}
