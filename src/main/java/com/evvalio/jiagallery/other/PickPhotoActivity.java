/*
 * Gathers image files into one list during onCreate, then shows them in a grid whose adapter reads
 * that list and the selected-path list directly. The grid item click and the confirm button only
 * change those lists and ask the adapter to redraw. The count read once from the intent decides
 * which path is live: single pick returns from the item click, while multi pick collects absolute
 * paths until the confirm view is tapped. Page events go to the page tracker on create, resume and
 * pause.
 */
package com.evvalio.jiagallery.other;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvalio.jiagallery.BaseActivity;
import com.evvalio.jiagallery.R;
import com.evvalio.jiagallery.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择图片：列出相册（Pictures）和相机（DCIM/Camera）目录里的图片，新的在前。
 * "count"为1时点选一张即以"url"返回；否则最多勾选count张，确定后以"urlList"返回
 */
public class PickPhotoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Matched against the lowercased file name, so "IMG.JPG" counts; anything else, including a
     * name with no extension, is skipped.
     */
    private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

    /**
     * 1, which is also the default when the extra is absent, or anything less means single pick;
     * only values above 1 enable the confirm button.
     */
    private int mCount;
    /**
     * Filled only by loadPhotos before the adapter exists; grid positions index straight into this
     * list.
     */
    private final List<File> mPhotos = new ArrayList<File>();
    /**
     * Absolute paths in tap order; contains() on this list decides each cell's check mark.
     */
    private final ArrayList<String> mSelected = new ArrayList<String>();
    private TextView mConfirm;
    private PhotoAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pick_photo);
        mCount = getIntent().getIntExtra("count", 1);
        // Loading before setupViews means the adapter's first getCount already sees the full
        // sorted list; mCount must be read before both.
        loadPhotos();
        setupViews();

        track.onPageCreate("PickPhotoPage");
    }

    @Override
    protected void onResume() {
        super.onResume();
        track.onPageLoaded("PickPhotoPage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        track.onPagePause("PickPhotoPage");
    }

    private void loadPhotos() {
        // Both scans append to one list; a missing or unreadable directory gives null from
        // listFiles and adds nothing.
        collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        collectImages(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"));
        Collections.sort(mPhotos, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                // Arguments are swapped for descending order: times 200 and 100 sort as 200, 100.
                // A file whose time cannot be read reports 0 and ends up last.
                return Long.compare(rhs.lastModified(), lhs.lastModified());
            }
        });
    }

    private void collectImages(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Subfolders are walked recursively, so images at any depth under the two roots are
            // included.
            if (file.isDirectory()) {
                collectImages(file);
            } else if (isImage(file.getName())) {
                mPhotos.add(file);
            }
        }
    }

    private boolean isImage(String name) {
        String lower = name.toLowerCase();
        for (String suffix : IMAGE_SUFFIXES) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    private void setupViews() {
        findViewById(R.id.ibtn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.pick_photo);
        mConfirm = (TextView) findViewById(R.id.tv_right);
        // Single pick hides the confirm view and never registers a listener on it, so onClick's
        // confirm branch only fires in multi-pick mode.
        if (mCount > 1) {
            mConfirm.setOnClickListener(this);
            updateConfirm();
        } else {
            mConfirm.setVisibility(View.GONE);
        }
        GridView gridView = (GridView) findViewById(R.id.gridview);
        mAdapter = new PhotoAdapter();
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter reports mPhotos.size() and the list is not changed after loading, so
                // position is a valid index.
                String path = mPhotos.get(position).getAbsolutePath();
                if (mCount <= 1) {
                    Intent intent = new Intent();
                    intent.putExtra("url", path);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    toggle(path);
                }
            }
        });
    }

    private void toggle(String path) {
        // Tapping a selected photo always deselects it, even at the limit; only adding checks the
        // limit.
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() >= mCount) {
            ToastUtil.showToast(this, res.getString(R.string.pick_photo_limit_a) + mCount
                    + res.getString(R.string.pick_photo_limit_b));
            return;
        } else {
            mSelected.add(path);
        }
        // Refreshes the counter text, then redraws cells so the check marks follow mSelected.
        updateConfirm();
        mAdapter.notifyDataSetChanged();
    }

    private void updateConfirm() {
        // Gives text such as confirm(2/9) when two of nine allowed photos are picked.
        mConfirm.setText(res.getString(R.string.confirm) + "(" + mSelected.size() + "/" + mCount + ")");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_left:
                finish();
                break;
            case R.id.tv_right:
                // With nothing selected the page closes without setting a result, so the caller
                // gets the activity default, RESULT_CANCELED.
                if (!mSelected.isEmpty()) {
                    Intent intent = new Intent();
                    intent.putExtra("urlList", mSelected);
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Caches the two child views of a cell so that recycled cells skip findViewById.
     */
    private static class ViewHolder {
        ImageView image;
        ImageView selected;
    }

    private class PhotoAdapter extends BaseAdapter {

        private ImageLoader mImageLoader = ImageLoader.getInstance();

        @Override
        public int getCount() {
            return mPhotos.size();
        }

        @Override
        public Object getItem(int position) {
            return mPhotos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view already carries its holder as a tag; a fresh one is inflated with
            // attachToRoot false so the grid can add it itself.
            if (convertView == null) {
                convertView = LayoutInflater.from(PickPhotoActivity.this).inflate(R.layout.pick_photo_item, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.selected = (ImageView) convertView.findViewById(R.id.iv_isselected);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String path = mPhotos.get(position).getAbsolutePath();
            mImageLoader.displayImage("file://" + path, holder.image, app.getDefaultLoadImageOptions());
            // Set on every bind, because a recycled cell may still show the previous item's check
            // mark.
            holder.selected.setVisibility(mSelected.contains(path) ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
