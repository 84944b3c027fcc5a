/*
 * Abstract activity that lets a subclass take one photo from the camera, or one or more images
 * from an album, and get back file paths. A subclass calls an isAlbumOrCamera overload, which
 * stores the pick options in fields and shows a bottom popup with two buttons. The chosen button
 * launches the camera or an album screen. onActivityResult then routes each result by request
 * code, either to cropping or straight to singleImagePath or moreImagePath. The options and
 * cameraFile are saved and restored with instance state, so a result can be handled after the
 * activity is recreated.
 */
package com.ralbetec.babybus.nursingplan.base;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.babaybus.android.fw.base.BaseActionBarActivity;
import com.babaybus.android.fw.click.OnClickListener4Activity;
import com.babaybus.android.fw.click.RepeatClick;
import com.babaybus.android.fw.helper.BitmapHelper;
import com.babaybus.android.fw.helper.FileHelper;
import com.babaybus.android.fw.helper.Helper;
import com.babaybus.android.fw.helper.NavigationHelper;
import com.babaybus.android.fw.helper.PopupWindowHelper;
import com.babaybus.android.fw.helper.ResourceHelper;
import com.babaybus.android.fw.helper.ToastHelper;
import com.galleno.imagechooser.ui.ImageMainActivity;
import com.ralbetec.babybus.nursingplan.R;
import com.ralbetec.babybus.nursingplan.interfaces.selectImageInterface;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * 获取相机和相册中照片
 */
public abstract class SelectImageActivity extends BaseActionBarActivity implements selectImageInterface {

	/**
	 * Created anew on every isAlbumOrCamera call; closePopupWindow dismisses it after either
	 * button has launched its screen.
	 */
	private PopupWindow getImageWayPopupWindow;

	// 是否能裁剪(一张)
	private boolean isCropImage;

	/**
	 * Crop size; openCrop picks the single-size crop call when cropWidth equals cropHeight.
	 */
	private int cropWidth;

	private int cropHeight;

	/**
	 * True means a single pick, reported through singleImagePath; false means a multi pick capped
	 * at moreImageSize and reported through moreImagePath.
	 */
	private boolean isSingleOrMore;

	/**
	 * Request codes that onActivityResult switches on; request code 100 from openAlbum is handled
	 * there too.
	 */
	private static final int ANDROID_NOT_HAS_CROP = 4;

	private static final int SYSTEM_CAMERA = 1;
	private static final int ALBUM = 2;
	private static final int CROP_IMAGE = 3;

	// 相机相机文件地址
	private String cameraFile;
	// 照片地址
	private String picPath;
	// 能选择最大的照片数
	private int moreImageSize;

	/**
	 * Single pick, no cropping.
	 */
	public void isAlbumOrCamera(View targetView) {
		isAlbumOrCamera(targetView, true, false, 0, 0, 0);
	}

	/**
	 * Multi pick of up to moreImageSize images, no cropping.
	 */
	public void isAlbumOrCamera(View targetView, int moreImageSize) {
		isAlbumOrCamera(targetView, false, false, 0, 0, moreImageSize);
	}

	/**
	 * Single pick, cropped to the given width and height.
	 */
	public void isAlbumOrCamera(View targetView, int cropWidth, int cropHeight) {
		isAlbumOrCamera(targetView, true, true, cropWidth, cropHeight, 0);
	}

	/**
	 * Single pick with optional cropping; the 100 by 100 default has equal sides, so openCrop
	 * takes the single-size branch.
	 */
	public void isAlbumOrCamera(View targetView, boolean isCropImage) {
		isAlbumOrCamera(targetView, true, isCropImage, 100, 100, 0);
	}

	/**
	 * 
	 * @param targetView
	 * @param isSingleOrMore 单选 忽略moreImageSize
	 * @param isCropImage 是否能截取照片
	 * @param cropWidth 截取的宽
	 * @param cropHeight 截取的高
	 * @param moreImageSize 选择很多张的情况下 最大照片数
	 */
	public void isAlbumOrCamera(View targetView, boolean isSingleOrMore, boolean isCropImage, int cropWidth, int cropHeight,
			int moreImageSize) {
		// The options must be stored before the popup is shown, because the result handlers read
		// these fields later.
		this.isSingleOrMore = isSingleOrMore;
		this.isCropImage = isCropImage;
		this.cropWidth = cropWidth;
		this.cropHeight = cropHeight;
		this.moreImageSize = moreImageSize;
		View showGetImageWay = ResourceHelper.loadLayout(SelectImageActivity.this, R.layout.dialog_picture_choose);
		getImageWayPopupWindow = PopupWindowHelper.createPopupWindow(showGetImageWay, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		getImageWayPopupWindow.update();
		getImageWayPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		showGetImageWay.findViewById(R.id.tv_take_picture_edit)
				.setOnClickListener(new MyOnClickListener4Activity(this));
		showGetImageWay.findViewById(R.id.tv_album_edit).setOnClickListener(new MyOnClickListener4Activity(this));
		if (getImageWayPopupWindow != null) {
			// The anchor is looked up again by targetView's id, so targetView needs an id that
			// findViewById can find in this activity.
			getImageWayPopupWindow.showAtLocation(SelectImageActivity.this.findViewById(targetView.getId()),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * Sends the popup's two buttons to openCamera or openAlbum; this activity is passed as the
	 * RepeatClick the base listener takes.
	 */
	class MyOnClickListener4Activity extends OnClickListener4Activity {

		public MyOnClickListener4Activity(RepeatClick repeatClick) {
			super(repeatClick);
		}

		@Override
		public void doClick(View v) {
			switch (v.getId()) {
			case R.id.tv_take_picture_edit:
				openCamera();
				break;
			case R.id.tv_album_edit:
				openAlbum();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 相册或相机返回 结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results other than RESULT_OK, such as a cancel, are dropped without any callback to the
		// subclass.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case SYSTEM_CAMERA:
				cameraData(data);
				break;
			case ALBUM:
				albumData(data);
				break;
			case CROP_IMAGE:
				cropData(data);
				break;
			case ANDROID_NOT_HAS_CROP:
				// The image at "image-path" is decoded in full and passed to saveImage, which
				// writes it to a new camera file path before reporting it.
				String imagePath = data.getStringExtra("image-path");
				if (imagePath != null) {
					Bitmap image = BitmapFactory.decodeFile(imagePath);
					saveImage(image);
				}
				break;
			// Result from the in-app chooser opened by openAlbum when pickSystemImage returns true.
			case 100:
				selectPhoto(data);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Reads the "image_address" list but uses only its first path; a missing extra or an empty
	 * list leaves picPath as "".
	 */
	private void selectPhoto(Intent data) {

		if (Helper.isNotNull(data)) {

			ArrayList<String> paths;

			if (data.hasExtra("image_address")) {

				paths = data.getStringArrayListExtra("image_address");

			} else {

				paths = new ArrayList<String>();

			}

			picPath = paths.size() > 0 ? paths.get(0) : "";

			showPicture();
		}
	}

	private void showPicture() {

		// The decoded bitmap is used only as a check that the file is a readable image; if
		// decoding fails, picPath is cleared and no callback runs.
		Bitmap b = BitmapHelper.bitmapDecodeFile(picPath, getResources().getDimension(R.dimen.height_edit_icon));

		if (b != null) {

			// The picked file is sent to cropping only when isCropImage is set; otherwise its path
			// is reported.
			if (isCropImage) {
				openCrop(Uri.fromFile(new File(picPath)), picPath);
			} else {
				singleImagePath(picPath);
			}

		} else {

			picPath = "";

		}

	}

	/**
	 * Does nothing when the popup was never created or is already hidden.
	 */
	private void closePopupWindow() {

		if (Helper.isNotNull(getImageWayPopupWindow)) {

			if (getImageWayPopupWindow.isShowing()) {

				getImageWayPopupWindow.dismiss();

			}

		}

	}

	/**
	 * 打开系统相机
	 */
	private void openCamera() {

		// cameraFile keeps the target path so cameraData can find the photo when the camera
		// returns.
		if (FileHelper.checkSDCARD()) {
			cameraFile = getCameraFilePosition();
			NavigationHelper.openSystemImage(this, SYSTEM_CAMERA, cameraFile);
		} else {

			ToastHelper.showToast(R.string.text_no_sdcard);
		}
		// Runs whether or not the camera was launched.
		closePopupWindow();
	}

	/**
	 * 打开相册
	 */
	private void openAlbum() {
		if (isSingleOrMore) {

			// Only when pickSystemImage returns true is the in-app chooser opened for one image
			// under request code 100, whose result goes to selectPhoto.
			boolean isJumpBabybus = NavigationHelper.pickSystemImage(this, ALBUM);
			if (isJumpBabybus) {

				Bundle b = new Bundle();
				b.putInt("image_count_status", 1);
				NavigationHelper.slideActivityForResult(this, ImageMainActivity.class, b, 100);
			}

		} else {
			Bundle b = new Bundle();
			b.putInt("image_count_status", moreImageSize);
			// The multi-pick result comes back as ALBUM and reaches albumData's multi-pick branch.
			NavigationHelper.slideActivityForResult(this, ImageMainActivity.class, b, ALBUM);
		}

		closePopupWindow();
	}

	/**
	 * The intent is ignored; the photo's path comes from cameraFile, set in openCamera or restored
	 * from saved state.
	 */
	private void cameraData(Intent data) {
		if (isCropImage) {
			openCrop(Uri.fromFile(new File(cameraFile)), cameraFile);
		} else {
			singleImagePath(cameraFile);
		}

	}

	private boolean isData(Intent data) {
		return !Helper.isEmpty(data);
	}

	private void openCrop(Uri uri, String path) {
		// Equal sides use the overload that takes one size plus the source path; other sizes pass
		// width and height and no path.
		if (cropWidth == cropHeight) {
			NavigationHelper.cropImage(uri, cropWidth, this, CROP_IMAGE, path);
		} else {
			NavigationHelper.cropImage(uri, cropWidth, cropHeight, this, CROP_IMAGE);
		}

	}

	private void albumData(Intent data) {
		// When cropping, only the returned URI is used, with an empty path.
		if (isCropImage) {
			if (isData(data)) {
				openCrop(data.getData(), "");
			}
		} else {
			if (isSingleOrMore) {

				// Without data, an empty path is still passed to singleImagePath.
				if (Helper.isNotEmpty(data)) {

					Uri uri = data.getData();
					Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);

					if (Helper.isNotEmpty(cursor)) {
						cursor.moveToFirst();
						// The DATA column of the query result is read as the file path; if there is no
						// cursor, the URI's own path is used.
						cameraFile = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)); // 图片文件路径
						cursor.close();
					}

					else {

						cameraFile = uri.getPath(); // 图片文件路径

					}

				} else {

					cameraFile = "";

				}

				// cameraFile is reused here to hold the album image's path.
				singleImagePath(cameraFile);

			} else {

				// A missing "image_address" extra reports an empty list to moreImagePath.
				if (Helper.isNotNull(data)) {

					ArrayList<String> paths;

					if (data.hasExtra("image_address")) {

						paths = data.getStringArrayListExtra("image_address");

					} else {

						paths = new ArrayList<String>();

					}

					moreImagePath(paths);

				}

			}
		}
	}

	/**
	 * A non-null bitmap is written to a fresh camera file path, and that path is reported; a null
	 * bitmap reports null, so singleImagePath must accept null.
	 */
	private void saveImage(Bitmap b) {
		if (Helper.isNotNull(b)) {
			cameraFile = getCameraFilePosition();
			BitmapHelper.saveBitmap(b, cameraFile);
			singleImagePath(cameraFile);
		} else {
			singleImagePath(null);
		}
	}

	/**
	 * The cropped image is read as a Bitmap from the "data" extra; with no extras, nothing is
	 * reported.
	 */
	private void cropData(Intent data) {
		if (isData(data)) {
			Bundle extras = data.getExtras();
			if (Helper.isNotNull(extras)) {
				Bitmap b = (Bitmap) extras.getParcelable("data");
				saveImage(b);
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera's file and the pick's options are read again when the result reaches a
		// recreated activity.
		outState.putString("cameraFile", cameraFile);
		// isCropImage and isSingleOrMore choose the branches in cameraData and albumData, so they
		// must survive recreation along with cameraFile.
		outState.putBoolean("isCropImage", isCropImage);
		outState.putBoolean("isSingleOrMore", isSingleOrMore);
		outState.putInt("cropWidth", cropWidth);
		outState.putInt("cropHeight", cropHeight);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		cameraFile = savedInstanceState.getString("cameraFile");
		isCropImage = savedInstanceState.getBoolean("isCropImage");
		isSingleOrMore = savedInstanceState.getBoolean("isSingleOrMore");
		cropWidth = savedInstanceState.getInt("cropWidth");
		cropHeight = savedInstanceState.getInt("cropHeight");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page tracking is keyed by the subclass's simple name and paired with onPageEnd in
		// onPause.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	/**
	 * 返回单张照片地址
	 * 
	 * @param path
	 */
	protected abstract void singleImagePath(String path);

	/**
	 * 返回多张照片地址
	 * 
	 * @param paths
	 */
	protected abstract void moreImagePath(ArrayList<String> paths);
}
