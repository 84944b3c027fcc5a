// Stand-in for the maker's framework: opening and closing activities, and the system camera, picker and crop.
package com.babaybus.android.fw.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

public class NavigationHelper {

    /**
     * 打开界面；动画为 0 时用系统默认动画。isFinish 为 true 时关闭当前界面
     */
    public static void startActivity(Activity act, Class<?> cls, Bundle bundle, boolean isFinish,
                                     int enterAnim, int exitAnim, int finishEnterAnim, int finishExitAnim) {
        act.startActivity(buildIntent(act, cls, bundle));
        if (enterAnim != 0 || exitAnim != 0) {
            act.overridePendingTransition(enterAnim, exitAnim);
        }
        if (isFinish) {
            act.finish();
            if (finishEnterAnim != 0 || finishExitAnim != 0) {
                act.overridePendingTransition(finishEnterAnim, finishExitAnim);
            }
        }
    }

    public static void slideActivity(Activity act, Class<?> cls, Bundle bundle, boolean isFinish) {
        startActivity(act, cls, bundle, isFinish, 0, 0, 0, 0);
    }

    public static void slideActivityForResult(Activity act, Class<?> cls, Bundle bundle, int requestCode) {
        act.startActivityForResult(buildIntent(act, cls, bundle), requestCode);
    }

    /** 设置结果并关闭界面 */
    public static void finish(Activity act, int resultCode, Intent data) {
        act.setResult(resultCode, data);
        act.finish();
    }

    /** 打开系统相机，照片存到 filePath */
    public static void openSystemImage(Activity act, int requestCode, String filePath) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startForResult(act, intent, requestCode);
    }

    /**
     * 打开系统相册选一张图片并返回 false；没有应用能响应时不打开，返回 true
     */
    public static boolean pickSystemImage(Activity act, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (intent.resolveActivity(act.getPackageManager()) == null) {
            return true;
        }
        try {
            act.startActivityForResult(intent, requestCode);
            return false;
        } catch (RuntimeException e) {
            LogHelper.v("pickSystemImage: " + e);
            return true;
        }
    }

    /** 正方形裁剪；uri 为 null 时用 path 指向的文件 */
    public static void cropImage(Uri uri, int size, Activity act, int requestCode, String path) {
        if (uri == null) {
            if (path == null || path.length() == 0) {
                return;
            }
            uri = Uri.fromFile(new File(path));
        }
        startCrop(uri, size, size, size, size, act, requestCode);
    }

    /** width x height 裁剪 */
    public static void cropImage(Uri uri, int width, int height, Activity act, int requestCode) {
        if (uri == null) {
            return;
        }
        startCrop(uri, width, height, width, height, act, requestCode);
    }

    /** 系统裁剪，结果 Bitmap 在返回 Intent 的 "data" 中 */
    private static void startCrop(Uri uri, int aspectX, int aspectY, int outputX, int outputY,
                                  Activity act, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        if (aspectX > 0 && aspectY > 0) {
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
        }
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", true);
        startForResult(act, intent, requestCode);
    }

    private static Intent buildIntent(Activity act, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(act, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    /** 没有应用响应（或系统拒绝 file:// 地址）时只提示 */
    private static void startForResult(Activity act, Intent intent, int requestCode) {
        try {
            act.startActivityForResult(intent, requestCode);
        } catch (RuntimeException e) {
            LogHelper.v("startActivityForResult: " + e);
            ToastHelper.showToast("没有可以完成此操作的应用");
        }
    }
}
