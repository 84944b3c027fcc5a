/*
 * Shows a grid of the paths passed in extra_images under the folder name from extra_title, and
 * returns the chosen paths under image_address with RESULT_OK when the done button is pressed; the
 * back key and swipe back both finish with RESULT_CANCELED. mSelectedImages is the only selection
 * state: the item click handler edits it, the adapter reads it to tick each cell's check box, and
 * updateDoneButton reads it for the label and the enabled state. The list of paths stays fixed
 * once the extras are read.
 */
package com.galleno.imagechooser.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.babaybus.android.fw.base.BaseActionBarActivity;
import com.babaybus.android.fw.helper.Helper;
import com.babaybus.android.fw.helper.NavigationHelper;
import com.galleno.imagechooser.R;
import com.galleno.imagechooser.ui.adapter.ImageGroupAdapter;
import com.galleno.imagechooser.utils.ConfigUtil;

import java.util.ArrayList;

/**
 * 图片列表：显示一个文件夹下的图片，点击选中或取消，最多选 ConfigUtil.IMAGE_COUNT 张，完成后返回选中的路径
 */
public class ImageListActivity extends BaseActionBarActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {
    // 文件夹名（标题）
    private String mTitle;
    // 该文件夹下的图片
    private ArrayList<String> mImages;
    // 选中的图片（按选择顺序）
    private final ArrayList<String> mSelectedImages = new ArrayList<String>();

    private GridView mImagesGv = null;
    private Button mDoneBt = null;
    private ImageListAdapter mAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_list);
        initializationData();
    }

    @Override
    protected void getParams_2() {
        Intent intent = getIntent();
        if (Helper.isNotNull(intent)) {
            mTitle = intent.getStringExtra("extra_title");
            mImages = intent.getStringArrayListExtra("extra_images");
        }
        // From here on mImages is never null, so the adapter can call size() on it; a missing
        // extra just gives an empty grid.
        if (mImages == null) {
            mImages = new ArrayList<String>();
        }
    }

    @Override
    protected void initActionBar() {
        setTitleAsUpAndSwipeBackEnable(R.string.text_image_ui);
        // 标题为文件夹名
        if (Helper.isNotEmpty(mTitle)) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setTitle(mTitle);
            }
        }
    }

    @Override
    protected void initViews() {
        mImagesGv = (GridView) findViewById(R.id.gv_image_list);
        mDoneBt = (Button) findViewById(R.id.bt_image_done);
        mAdapter = new ImageListAdapter(this);
        mImagesGv.setAdapter(mAdapter);
        mImagesGv.setOnItemClickListener(this);
        mDoneBt.setOnClickListener(this);
        // Run once here so the label and the disabled state are already correct before anything is
        // selected.
        updateDoneButton();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = mAdapter.getItem(position);
        if (path == null) {
            return;
        }
        // Selection is matched by path string, so a path listed twice in mImages ticks and unticks
        // both cells together.
        if (mSelectedImages.contains(path)) {
            // 取消选中
            mSelectedImages.remove(path);
        } else if (mSelectedImages.size() >= ConfigUtil.IMAGE_COUNT) {
            // 超过最多能选的张数
            Toast.makeText(this, getString(R.string.chooser_max_count, ConfigUtil.IMAGE_COUNT),
                    Toast.LENGTH_SHORT).show();
            // Returning here skips the redraw and the button update because nothing changed; with
            // a limit of 9 and 9 already chosen, a tenth tap only shows the toast. While
            // IMAGE_COUNT holds its initial 0, every tap on an unticked image ends here.
            return;
        } else {
            mSelectedImages.add(path);
        }
        // The check boxes are bound from mSelectedImages in getView, so the grid has to be redrawn
        // after every change.
        mAdapter.notifyDataSetChanged();
        updateDoneButton();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_image_done) {
            // 返回选中的图片
            Intent intent = new Intent();
            // A copy is sent, so the result keeps the order in which images were picked and does
            // not share this activity's list.
            intent.putStringArrayListExtra("image_address", new ArrayList<String>(mSelectedImages));
            NavigationHelper.finish(this, Activity.RESULT_OK, intent);
        }
    }

    private void updateDoneButton() {
        // chooser_done is formatted with the selected count and the limit, for example 2 and 9
        // after two picks under a limit of 9.
        mDoneBt.setText(getString(R.string.chooser_done, mSelectedImages.size(), ConfigUtil.IMAGE_COUNT));
        // With nothing selected the button is disabled, so a RESULT_OK from this screen carries at
        // least one path.
        mDoneBt.setEnabled(!mSelectedImages.isEmpty());
    }

    @Override
    protected void doBack(int keyCode, KeyEvent event) {
        // Both the back key and swipe back report RESULT_CANCELED with no data, so the caller gets
        // no partial selection.
        NavigationHelper.finish(this, Activity.RESULT_CANCELED, null);
    }

    @Override
    protected void setResultForSwipeBack(Activity act) {
        act.setResult(Activity.RESULT_CANCELED);
    }

    @Override
    public void onGlobalErrorClick() {
    }

    @Override
    public void onGlobalNoDataClick() {
    }

    /**
     * 图片列表适配器：缩略图和选中标记
     */
    private class ImageListAdapter extends BaseAdapter {
        private final Context mContext;

        ImageListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public String getItem(int position) {
            // Out-of-range positions give null, and onItemClick checks for null before it touches
            // the selection.
            return position >= 0 && position < mImages.size() ? mImages.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image_list, parent, false);
                holder = new ViewHolder();
                holder.imageIv = (ImageView) convertView.findViewById(R.id.iv_image_item);
                holder.checkCb = (CheckBox) convertView.findViewById(R.id.cb_image_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String path = getItem(position);
            // A size of 0 makes thumbnail fall back to 100dp because this grid passes no column
            // width; nothing here caches the result, so the bitmap is decoded again on every bind.
            Bitmap thumb = ImageGroupAdapter.thumbnail(mContext, path, 0);
            if (thumb != null) {
                holder.imageIv.setImageBitmap(thumb);
            } else {
                // Recycled cells would otherwise keep the previous picture when decoding returns
                // null.
                holder.imageIv.setImageDrawable(null);
            }
            // Set on every bind because a recycled cell may still carry the tick state of another
            // path.
            holder.checkCb.setChecked(mSelectedImages.contains(path));
            return convertView;
        }
    }

    static class ViewHolder {
        ImageView imageIv;
        CheckBox checkCb;
    }
}
