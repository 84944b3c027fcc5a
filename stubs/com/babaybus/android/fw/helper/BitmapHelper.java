// Stand-in for the maker's framework: sampled bitmap decoding and JPEG saving.
package com.babaybus.android.fw.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapHelper {

    /**
     * 按 reqSize（px）缩小采样解码；文件不存在或不能解码时返回 null
     */
    public static Bitmap bitmapDecodeFile(String path, float reqSize) {
        if (path == null || path.length() == 0 || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        int minSide = Math.min(options.outWidth, options.outHeight);
        if (reqSize > 0 && minSide > 0) {
            while (minSide / (sample * 2) >= reqSize) {
                sample *= 2;
            }
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** 以 JPEG 保存，自动创建上级目录 */
    public static void saveBitmap(Bitmap b, String path) {
        if (b == null || path == null) {
            return;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            LogHelper.v("saveBitmap: " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
