/*
 * Binds a list of ImageGroup objects to grid cells that show the folder name, the image count and
 * a cover decoded from the group's first path. The static thumbnail method is shared with the
 * image list screen. getThumbnail passes the grid's column width so covers are decoded near cell
 * size, and both routes end in BitmapHelper.bitmapDecodeFile.
 */
package com.galleno.imagechooser.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.babaybus.android.fw.helper.BitmapHelper;
import com.galleno.imagechooser.R;
import com.galleno.imagechooser.model.ImageGroup;

import java.util.List;

/**
 * 图片分组适配器：每格显示分组的第一张图片（缩略图）、文件夹名和图片数
 */
public class ImageGroupAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<ImageGroup> mDataList;
    private final GridView mGridView;

    public ImageGroupAdapter(Context context, List<ImageGroup> list, GridView gridView) {
        mContext = context;
        // The list is kept by reference, not copied, so changes made by its owner appear after
        // notifyDataSetChanged.
        mDataList = list;
        mGridView = gridView;
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of failing.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public ImageGroup getItem(int position) {
        if (mDataList == null || position < 0 || position >= mDataList.size()) {
            return null;
        }
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image_group, parent, false);
            holder = new ViewHolder();
            holder.coverIv = (ImageView) convertView.findViewById(R.id.iv_group_cover);
            holder.nameTv = (TextView) convertView.findViewById(R.id.tv_group_name);
            holder.countTv = (TextView) convertView.findViewById(R.id.tv_group_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageGroup group = getItem(position);
        // For an out-of-range position the cell is returned as it was inflated or recycled.
        if (group != null) {
            holder.nameTv.setText(group.getDirName());
            holder.countTv.setText(mContext.getString(R.string.chooser_image_count, group.getImageCount()));
            // A group with no images gives a null path; groups built by ImageLoadTask hold at
            // least one.
            Bitmap thumb = getThumbnail(group.getFirstImgPath());
            if (thumb != null) {
                holder.coverIv.setImageBitmap(thumb);
            } else {
                // Clearing the cover keeps a recycled cell from showing another group's cover when
                // decoding returns null.
                holder.coverIv.setImageDrawable(null);
            }
        }
        return convertView;
    }

    /**
     * 按格子大小采样解码的缩略图
     */
    private Bitmap getThumbnail(String path) {
        // Before the grid has been laid out the column width can still be 0, which makes thumbnail
        // use its default.
        int size = mGridView != null ? mGridView.getColumnWidth() : 0;
        return thumbnail(mContext, path, size);
    }

    /**
     * 按 size（px，不大于 0 时为 100dp）采样解码图片
     */
    public static Bitmap thumbnail(Context context, String path, int size) {
        if (size <= 0) {
            // Converts 100dp to pixels for this screen, for example 200 px at a density of 2.0.
            size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                    context.getResources().getDisplayMetrics());
        }
        return BitmapHelper.bitmapDecodeFile(path, size);
    }

    static class ViewHolder {
        ImageView coverIv;
        TextView nameTv;
        TextView countTv;
    }
}
