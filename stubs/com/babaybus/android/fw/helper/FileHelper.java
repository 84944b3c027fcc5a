// Stand-in for the maker's framework: external storage and file look-ups.
package com.babaybus.android.fw.helper;

import android.os.Environment;

import java.io.File;

public class FileHelper {

    /** 外部存储是否已挂载 */
    public static boolean checkSDCARD() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** 创建目录（含上级），目录存在时返回 true */
    public static boolean createDir(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** dir 中（递归）是否有名为 fileName 的文件 */
    public static boolean findSimpleAllFile(File dir, String fileName) {
        if (dir == null || fileName == null || !dir.isDirectory()) {
            return false;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return false;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                if (findSimpleAllFile(f, fileName)) {
                    return true;
                }
            } else if (fileName.equals(f.getName())) {
                return true;
            }
        }
        return false;
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
