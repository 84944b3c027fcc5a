// Stand-in for the maker's framework: installing an apk file and launching an installed app.
package com.babaybus.android.fw.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class PackageHelper {

    /** 用系统安装界面安装 apkPath */
    public static void installNormal(Context context, String apkPath) {
        if (apkPath == null) {
            return;
        }
        File file = new File(apkPath);
        if (!file.isFile()) {
            ToastHelper.showToast("安装包不存在");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            LogHelper.v("installNormal: " + e);
            ToastHelper.showToast("无法安装");
        }
    }

    /** 打开已安装的应用 */
    public static void lanuchAppFromPackage(Context context, String packageName) {
        if (packageName == null) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            ToastHelper.showToast("应用未安装");
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
