/*
 * Queries the media store on a background thread for every external image's file path, newest
 * modified first, and buckets the paths by parent folder into ImageGroup objects. doInBackground
 * either builds the list or records a message in mError and returns null. onPostExecute then runs
 * on the main thread and turns null into a failure callback, and anything else, even an empty
 * list, into a success callback.
 */
package com.galleno.imagechooser.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.galleno.imagechooser.listener.OnTaskResultListener;
import com.galleno.imagechooser.model.ImageGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 后台读取手机中的图片，按所在文件夹分组
 */
public class ImageLoadTask extends AsyncTask<Void, Void, ArrayList<ImageGroup>> {

    private final Context mContext;
    private final OnTaskResultListener mListener;
    // 失败信息
    private String mError;

    public ImageLoadTask(Context context, OnTaskResultListener listener) {
        // Only the application context is kept, so the running task does not hold on to the
        // caller's activity.
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected ArrayList<ImageGroup> doInBackground(Void... params) {
        Cursor cursor = null;
        try {
            ContentResolver resolver = mContext.getContentResolver();
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            // 按文件夹分组，保持首次出现的顺序
            LinkedHashMap<String, ImageGroup> groups = new LinkedHashMap<String, ImageGroup>();
            // A null cursor is treated as having no rows, so the task still reports success with
            // an empty list.
            if (cursor != null) {
                int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(dataIndex);
                    if (path == null || path.length() == 0) {
                        continue;
                    }
                    File parent = new File(path).getParentFile();
                    // The key is the full folder path, so two folders with the same name stay
                    // separate; for /sdcard/DCIM/Camera/a.jpg the key is /sdcard/DCIM/Camera and
                    // the shown name is Camera.
                    String key = parent == null ? "" : parent.getAbsolutePath();
                    ImageGroup group = groups.get(key);
                    if (group == null) {
                        group = new ImageGroup(parent == null ? "/" : parent.getName());
                        groups.put(key, group);
                    }
                    group.addImage(path);
                }
            }
            // Rows arrive newest first, so the LinkedHashMap leaves each folder at the position of
            // its newest image.
            return new ArrayList<ImageGroup>(groups.values());
        } catch (Exception e) {
            // Some exceptions carry no message, so toString keeps the failure text non-null.
            mError = e.getMessage() == null ? e.toString() : e.getMessage();
            return null;
        } finally {
            if (cursor != null) {
                // Running in finally closes the cursor on both the return path and the exception
                // path.
                cursor.close();
            }
        }
    }

    @Override
    protected void onPostExecute(ArrayList<ImageGroup> result) {
        if (mListener == null) {
            return;
        }
        if (result != null) {
            mListener.onResult(true, null, result);
        } else {
            mListener.onResult(false, mError, null);
        }
    }
}
