/*
 * Returns the app's image folder under external storage, creating the folder first so callers can
 * write into it.
 */
package com.ralbetec.babybus.nursingplan.common;

import com.babaybus.android.fw.helper.FileHelper;

public class AppData {

	/** 相对路径 */

	private static String IMGPATH = "/" + AppConstant.DOWNLOAD_PATH + "/image/";

	/** 完整路径 */
	public static String getImgFile() {
		String path = FileHelper.getExternalStoragePath().concat(IMGPATH);
		FileHelper.createDir(path);
		return path;
	}

}
