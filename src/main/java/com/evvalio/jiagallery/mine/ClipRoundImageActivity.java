/*
 * Crops a picture from a file into an avatar and hands the saved file's path back to the caller.
 * setUpViews loads the "imagePath" file into a ClipImageView under a ClipView frame. Pressing OK
 * shows a progress dialog, then a background thread clips the bitmap, writes it as PNG to a temp
 * file and posts to mHandler. The handler runs on the main thread, hides the dialog and finishes
 * with RESULT_OK and the "avatarPath" extra. The back and cancel buttons just finish.
 */
package com.evvalio.jiagallery.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selsavex.android.guide.Guide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvalio.jiagallery.BaseActivity;
import com.evvalio.jiagallery.R;
import com.evvalio.jiagallery.utils.FileUtils;
import com.evvalio.jiagallery.widget.ClipImageView;
import com.evvalio.jiagallery.widget.ClipView;
import com.evvalio.jiagallery.widget.ProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ClipRoundImageActivity extends BaseActivity implements View.OnClickListener {

    private ProgressDialog mProgressDialog = null;
    private ClipImageView mImage;
    private Button ok_btn, cancle_btn;
    private ClipView mClipView;
    private String avatarPath = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * With no Looper argument this Handler binds to the thread that creates the activity. Every
     * message, whatever its code, hides the dialog and returns the result.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgress();
            setBack();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_clip_round);
        setUpViews();

        Guide.onPageStart(this,"头像截取");
        track.onPageCreate("ClipAvatarPage");
    }

    @Override
    protected void onResume() {
        super.onResume();
        track.onPageLoaded("ClipAvatarPage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        track.onPagePause("ClipAvatarPage");
    }

    /**
     * The dialog is created on first use and reused on later saves.
     */
    private void showProgress() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.show();
    }

    private void dismissProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dissmiss();
        }
    }

    private void setUpViews() {
        String imagePath = getIntent().getStringExtra("imagePath");
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(R.string.photo_cope);
        ImageButton leftButton = (ImageButton) findViewById(R.id.ibtn_left);
        leftButton.setOnClickListener(this);
        mImage = (ClipImageView) findViewById(R.id.clip_image);
        imageLoader.displayImage("file://" + imagePath, mImage);
        mClipView = (ClipView) findViewById(R.id.clip_view);
        ok_btn = (Button) findViewById(R.id.clip_button_ok);
        ok_btn.setOnClickListener(this);
        cancle_btn = (Button) findViewById(R.id.clip_button_cancle);
        cancle_btn.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the handler lets the save thread's null checks skip posting once the activity is
        // destroyed.
        mHandler.removeMessages(1);
        mHandler = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_left:
            // Both the title back button and cancel fall through to finish with no result set.
            case R.id.clip_button_cancle:
                finish();
                break;
            case R.id.clip_button_ok:
                saveImage();
                track.trackButton("clip_avatar");
                break;
        }
    }

    private void setBack() {
        Intent intent = new Intent();
        // avatarPath is still null when clipping or writing failed, yet the caller still gets
        // RESULT_OK.
        intent.putExtra("avatarPath", avatarPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void saveImage() {
        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // Any exception from clipping is swallowed and leaves bitmap null, which takes
                    // the early-exit path below.
                    bitmap = mImage.clip(mClipView.getMoveDistande());
                } catch (Exception error) {
                }
                if (bitmap == null) {
                    if (mHandler != null) mHandler.sendEmptyMessage(1);
                    return;
                }
                // The temp file is named from the current time in milliseconds, e.g.
                // "1700000000000". If it does not exist after this call, the save ends without a
                // path.
                File destFile = FileUtils.getFileForTemp(System.currentTimeMillis() + "");
                if (!destFile.exists()) {
                    if (mHandler != null) mHandler.sendEmptyMessage(1);
                    return;
                }
                OutputStream os = null;
                try {
                    os = new FileOutputStream(destFile);
                    // PNG is lossless, so the quality value 100 has no effect. The path is stored
                    // only when compress reports success.
                    if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)) {
                        avatarPath = destFile.getAbsolutePath();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // The clipped bitmap is no longer needed once written, so its pixel memory is
                    // freed even when writing failed.
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                // Signals completion whether or not the write succeeded, so the dialog always
                // closes.
                if (mHandler != null) mHandler.sendEmptyMessage(1);
            }
        }).start();

    }


}
