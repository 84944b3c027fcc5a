/*
 * Exercises the head picture flow of the user info screen. A popup offers camera or album, and the
 * album goes to the system picker when one resolves, otherwise to the bundled image chooser. The
 * chosen image is then cropped, shown and saved with the user. Images answers MediaStore queries
 * from a static list of files written by image(), so the chooser sees a known set of folders. Each
 * activity started for a result is built by hand from its recorded intent, and its result is
 * passed back with receiveResult, carrying data along the same chain the app uses. AsyncTask work
 * is captured into a list and run at a chosen moment so the chooser can be checked before and
 * after loading.
 */
package com.ralbetec.babybus.nursingplan;

import static com.ralbetec.babybus.nursingplan.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galleno.imagechooser.model.ImageGroup;
import com.galleno.imagechooser.ui.ImageListActivity;
import com.galleno.imagechooser.ui.ImageMainActivity;
import com.galleno.imagechooser.utils.ConfigUtil;
import com.ralbetec.babybus.nursingplan.bean.UserInfoData;
import com.ralbetec.babybus.nursingplan.common.AppData;
import com.ralbetec.babybus.nursingplan.user.ui.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeadPictureTest {

	/** The device's images as MediaStore lists them. */
	public static class Images extends ContentProvider {
		/**
		 * Static so the provider instance Robolectric creates reads what the test set; each test
		 * that needs images reassigns it.
		 */
		static List<String> paths = new ArrayList<String>();
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// Uses the caller's projection when one is given. RowBuilder.add by column name skips
			// columns that are not in it, so any projection gets only the columns it asked for.
			MatrixCursor c = new MatrixCursor(p != null ? p : new String[] {"_id", "_display_name", "_data"});
			// Every row has _id 7, the same id as the content URIs ending in /7 used in the system
			// picker results below.
			for (String path : paths) c.newRow().add("_id", 7).add("_display_name", new File(path).getName()).add("_data", path);
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Album with no system picker → chooser folders → images → crop → saved head, shown and stored. */
	@Test
	public void albumChooserCropSavesHead() throws Exception {
		List<Runnable> jobs = new ArrayList<Runnable>();
		// AsyncTask jobs are queued in jobs instead of being run, so the grid can be checked while
		// it is still hidden.
		ShadowPausedAsyncTask.overrideExecutor(jobs::add);
		// Two images go in DCIM and one in Pictures, which the chooser groups into two folders.
		Images.paths = Arrays.asList(image("DCIM/a.jpg"), image("DCIM/b.jpg"), image("Pictures/c.jpg"));
		Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
		UserInfoActivity user = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		PopupWindow popup = popup(user);
		click(popup.getContentView(), R.id.tv_album_edit);
		// The album option closes the popup before starting the chooser, which is started with
		// image_count_status 1.
		assertFalse(popup.isShowing());
		IntentForResult main = shadowOf(user).getNextStartedActivityForResult();
		assertEquals(ImageMainActivity.class.getName(), main.intent.getComponent().getClassName());
		assertEquals(1, main.intent.getIntExtra("image_count_status", 0));

		// The chooser is built from the recorded intent, so it runs with the extras the user
		// screen sent.
		ImageMainActivity groups = Robolectric.buildActivity(ImageMainActivity.class, main.intent).setup().get();
		GridView grid = groups.findView(R.id.images_gv);
		assertEquals(View.GONE, grid.getVisibility());
		// Runs the queued loading jobs; only after this does the grid become visible.
		jobs.forEach(Runnable::run);
		idle(0);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(2, grid.getAdapter().getCount());
		ImageGroup dcim = (ImageGroup) grid.getAdapter().getItem(0);
		assertEquals("DCIM", dcim.getDirName());
		// The DCIM group keeps its paths in provider order, here a.jpg then b.jpg.
		assertEquals(Images.paths.subList(0, 2), dcim.getImages());
		grid.performItemClick(null, 0, 0);
		// Clicking the first folder opens its image list, titled with the folder name.
		IntentForResult list = shadowOf(groups).getNextStartedActivityForResult();
		assertEquals("DCIM", list.intent.getStringExtra("extra_title"));

		ImageListActivity pick = Robolectric.buildActivity(ImageListActivity.class, list.intent).setup().get();
		GridView images = pick.findView(R.id.gv_image_list);
		images.performItemClick(null, 0, 0);
		// Two images are clicked, yet the result below carries only the first path.
		images.performItemClick(null, 1, 0);
		click(pick, R.id.bt_image_done);
		assertEquals(Arrays.asList(Images.paths.get(0)), shadowOf(pick).getResultIntent().getStringArrayListExtra("image_address"));
		// Forwards the list's result to the folder screen, which then finishes; its own result is
		// passed up to the user screen.
		shadowOf(groups).receiveResult(list.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertTrue(groups.isFinishing());
		shadowOf(user).receiveResult(main.intent, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());

		IntentForResult crop = shadowOf(user).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop is fed a file URI for the chosen path.
		assertEquals(Uri.fromFile(new File(Images.paths.get(0))), crop.intent.getData());
		Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		// The crop returns its bitmap in the "data" extra; the screen writes it as the single file
		// in the image folder and shows it.
		shadowOf(user).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		File[] saved = new File(AppData.getImgFile()).listFiles();
		assertEquals(1, saved.length);
		Bitmap shown = ((BitmapDrawable) ((ImageView) user.findView(R.id.iv_user_pic)).getDrawable()).getBitmap();
		assertEquals(100, shown.getWidth());

		((EditText) user.findView(R.id.et_name)).setText("小明");
		// The name and birth date are filled before saving, as in singlePickWithoutCrop.
		click(user, R.id.tv_birth);
		click(dialog(), R.id.btn_datetime_sure);
		click(user, R.id.bt_save);
		assertEquals(saved[0].getPath(), DataSupport.findFirst(UserInfoData.class).getHead());
		// ConfigUtil.IMAGE_COUNT is static and is set back to 0 at the end of the test.
		ConfigUtil.IMAGE_COUNT = 0;
	}

	/** Camera without storage: a hint only; with it: a capture into the image folder, then its crop. A system picker, when one answers, is used and its pick cropped. */
	@Test
	public void cameraAndSystemPicker() {
		UserInfoActivity user = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(popup(user).getContentView(), R.id.tv_take_picture_edit);
		assertEquals(str(R.string.text_no_sdcard), ShadowToast.getTextOfLatestToast());
		// With storage removed, the camera option only shows the no-sdcard toast and starts
		// nothing for a result.
		assertNull(shadowOf(user).getNextStartedActivityForResult());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Advances the scheduler 600 ms before the popup is opened again.
		idle(600);
		click(popup(user).getContentView(), R.id.tv_take_picture_edit);
		IntentForResult camera = shadowOf(user).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri file = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The capture target is a file under the app's image folder.
		assertTrue(file.getPath().startsWith(AppData.getImgFile()));
		// The camera returns no data; the screen starts a crop on the file it passed as
		// EXTRA_OUTPUT.
		shadowOf(user).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(file, shadowOf(user).getNextStartedActivityForResult().intent.getData());

		// From here on, ACTION_PICK on external images resolves, so the album option uses it
		// instead of the chooser.
		systemPicker();
		click(popup(user).getContentView(), R.id.tv_album_edit);
		IntentForResult album = shadowOf(user).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(user).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// The picked content URI goes to the crop unchanged.
		assertEquals(picked, shadowOf(user).getNextStartedActivityForResult().intent.getData());
	}

	/** Single pick without cropping: the chooser's pick and a system picker's content URI reach the subclass as the file's path. */
	@Test
	public void singlePickWithoutCrop() throws Exception {
		Images.paths = Arrays.asList(image("DCIM/a.jpg"));
		Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
		UserInfoActivity user = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		ImageView head = user.findView(R.id.iv_user_pic);
		// Two rounds: first the chooser's path list, then, after systemPicker registers a picker
		// at the end of the first round, a content URI.
		for (int i = 0; i < 2; i++) {
			// Resets the drawable so that assertNotSame can tell the result replaced it.
			head.setImageResource(R.drawable.iv_default_head);
			Object shown = head.getDrawable();
			// Called directly rather than through a click on the picture.
			user.isAlbumOrCamera(head);
			click(shadowOf(app()).getLatestPopupWindow().getContentView(), R.id.tv_album_edit);
			IntentForResult pick = shadowOf(user).getNextStartedActivityForResult();
			shadowOf(user).receiveResult(pick.intent, Activity.RESULT_OK, i == 0 // the chooser, then a system picker
					? new Intent().putStringArrayListExtra("image_address", new ArrayList<String>(Images.paths))
					: new Intent().setData(Uri.parse("content://media/external/images/media/7")));
			// No crop is started on this path; the image is shown straight away.
			assertNull(shadowOf(user).getNextStartedActivityForResult());
			assertNotSame(shown, head.getDrawable());
			systemPicker();
		}
		((EditText) user.findView(R.id.et_name)).setText("小明");
		click(user, R.id.tv_birth);
		click(dialog(), R.id.btn_datetime_sure);
		click(user, R.id.bt_save);
		// The stored head is the file path: the content URI resolves through Images, whose _data
		// column gives the path.
		assertEquals(Images.paths.get(0), DataSupport.findFirst(UserInfoData.class).getHead());
	}

	/** The camera's file and the crop's options outlive the screen's recreation while the camera is open. */
	@Test
	public void cameraResultAfterRecreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<UserInfoActivity> c = Robolectric.buildActivity(UserInfoActivity.class).setup();
		click(popup(c.get()).getContentView(), R.id.tv_take_picture_edit);
		IntentForResult camera = shadowOf(c.get()).getNextStartedActivityForResult();
		// Recreation replaces the activity instance between starting the camera and receiving its
		// result.
		c.recreate();
		shadowOf(c.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Intent crop = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		// The new instance still has the camera's output file and the crop size, with outputX at
		// 100.
		assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
		assertEquals(100, crop.getIntExtra("outputX", 0));
	}

	/** The chooser with no images on the device says so. */
	@Test
	public void chooserWithoutImages() {
		List<Runnable> jobs = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(jobs::add);
		// No Images provider is set up in this test, so the chooser finds no images.
		ImageMainActivity groups = Robolectric.buildActivity(ImageMainActivity.class).setup().get();
		jobs.forEach(Runnable::run);
		idle(0);
		assertTrue(showsText(groups.findView(R.id.loading_layout_main), str(R.string.no_images)));
	}

	private static boolean showsText(View v, String s) {
		// Only a shown TextView counts; hidden ones are skipped even when their text matches.
		if (v instanceof TextView && v.isShown()) {
			return s.equals(((TextView) v).getText().toString());
		}
		// Depth-first search through the children, stopping at the first match.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (showsText(((ViewGroup) v).getChildAt(i), s)) return true;
			}
		}
		return false;
	}

	private static PopupWindow popup(UserInfoActivity user) {
		click(user, R.id.iv_user_pic);
		// The popup is taken from the application's shadow as the latest one opened.
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	private static void systemPicker() {
		// A minimal ResolveInfo for a made-up package and class, enough for the package manager to
		// resolve the intent below.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "gallery";
		info.activityInfo.name = "gallery.Pick";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), info);
		idle(600);
	}

	private static String image(String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		// Creates folders as needed, writes a 300 x 300 JPEG at quality 90, and returns its
		// absolute path.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file.getPath();
	}
}
