/*
 * Tests the tools tab's web view and its JavaScript bridge, and the AppWebToolActivity that a
 * followed link opens. getPackage chooses the package that the later downloadApp, installApp and
 * lanuchApp calls act on. It answers 1 for nothing known, 2 for an installed app, 3 for a running,
 * paused or pending download, 4 for a file already in the download folder and 5 for a failed
 * download. Downloads are looked up through the download_info preference and the shadow
 * DownloadManager. tearDown destroys whatever controllers were built, clears the two static
 * package fields and empties the download folder.
 */
package com.ralbetec.babybus.nursingplan;

import static com.ralbetec.babybus.nursingplan.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.babaybus.android.fw.helper.PreferencesHelper;
import com.ralbetec.babybus.nursingplan.base.AppWebToolActivity;
import com.ralbetec.babybus.nursingplan.base.BaseToolWebActivity;
import com.ralbetec.babybus.nursingplan.home.ui.HomeActivity;
import com.ralbetec.babybus.nursingplan.home.ui.ToolFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.Map;

/** The tools tab's web page and its bridge, and the web page activity a link opens. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
	/**
	 * downloadApp accepts the https APK address but refuses the same path over http.
	 */
	private static final String LIST = "https://app-services.example/html/AppList/showList";
	private static final String APK = "https://app-services.example/apk/game.apk";
	/**
	 * Downloads are written here, and downloaded() puts files here to stand for finished
	 * downloads.
	 */
	private final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "nursingplan");
	private ActivityController<HomeActivity> home;
	private ActivityController<AppWebToolActivity> page;

	@After
	public void tearDown() {
		// A test may build only one of the two controllers, so either can be null.
		for (ActivityController<?> c : new ActivityController<?>[] { home, page }) {
			if (c != null) {
				c.pause().stop().destroy();
			}
		}
		// Both packageName fields are static, so they would carry one test's chosen package into
		// the next.
		ToolFragment.packageName = null;
		BaseToolWebActivity.packageName = null;
		// listFiles gives null when the folder does not exist.
		File[] files = folder.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
	}

	private WebView openTools() {
		home = Robolectric.buildActivity(HomeActivity.class).setup();
		click(home.get(), R.id.rb_tools);
		return home.get().findView(R.id.webview_basewebview);
	}

	private WebView openPage(Intent intent) {
		page = Robolectric.buildActivity(AppWebToolActivity.class, intent).setup();
		return page.get().findView(R.id.webview_basewebview);
	}

	private static ShadowDownloadManager downloads() {
		return shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
	}

	/** The download the page started last, as stored in download_info. */
	private static DownloadManager.Request lastDownload(String packageName) {
		// The page's last download is kept as a map of download_package and download_id, and the
		// id finds the request in the shadow manager.
		Map<?, ?> info = (Map<?, ?>) PreferencesHelper.getInstance().getObject("download_info");
		assertEquals(packageName, info.get("download_package"));
		return downloads().getRequest((Long) info.get("download_id"));
	}

	private File downloaded(String name) throws Exception {
		folder.mkdirs();
		File apk = new File(folder, name);
		// createNewFile fails if the file exists, which is why tearDown empties the folder.
		assertTrue(apk.createNewFile());
		return apk;
	}

	@Test
	public void toolsTabLoadsTheAppListAndItsBridgeDownloadsAnApp() throws Exception {
		WebView web = openTools();
		ShadowWebView shadow = shadowOf(web);
		View loading = home.get().findView(R.id.ll_loading);
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertEquals(LIST, shadow.getLastLoadedUrl());
		// The loading view shows until onPageFinished, and again whenever a page starts.
		assertEquals(View.VISIBLE, loading.getVisibility());
		shadow.getWebViewClient().onPageFinished(web, LIST);
		assertEquals(View.GONE, loading.getVisibility());
		shadow.getWebViewClient().onPageStarted(web, LIST, null);
		assertEquals(View.VISIBLE, loading.getVisibility());
		int reloads = shadow.getReloadInvocations();
		home.pause().resume();
		// Each resume of the home screen reloads the web view once.
		assertEquals(reloads + 1, shadow.getReloadInvocations());

		// The bridge is registered under the name "activity".
		Object bridge = shadow.getJavascriptInterface("activity");
		assertEquals(1, call(bridge, "getPackage", "com.example.game"));
		assertEquals(false, call(bridge, "downloadApp", "http://app-services.example/apk/game.apk"));
		assertEquals(true, call(bridge, "downloadApp", APK));
		DownloadManager.Request request = lastDownload("com.example.game");
		assertEquals(Uri.parse(APK), shadowOf(request).getUri());
		assertEquals("com.example.game", shadowOf(request).getTitle().toString());
		// The download is saved under the package name inside the download folder.
		assertEquals(new File(folder, "com.example.game"), new File(shadowOf(request).getDestination().getPath()));
		shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
		// While the request is running, the same package answers 3.
		assertEquals(3, call(bridge, "getPackage", "com.example.game"));
	}

	@Test
	public void bridgeAnswersByInstalledAppDownloadedFileAndDownloadState() throws Exception {
		Object bridge = shadowOf(openTools()).getJavascriptInterface("activity");
		ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Giving the package a launcher activity makes getPackage answer 2, and lanuchApp then
		// starts that activity.
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(game);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(game, launcher);
		assertEquals(2, call(bridge, "getPackage", "com.example.game"));
		call(bridge, "lanuchApp");
		assertEquals(game, shadowOf(home.get()).getNextStartedActivity().getComponent());

		File apk = downloaded("com.example.tools");
		// A file named after the package in the download folder gives 4, and installApp opens it
		// as an Android package archive.
		assertEquals(4, call(bridge, "getPackage", "com.example.tools"));
		call(bridge, "installApp");
		Intent install = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		call(bridge, "getPackage", "com.example.music");
		call(bridge, "downloadApp", APK);
		DownloadManager.Request request = lastDownload("com.example.music");
		// Download status and the answer it must give; a successful download with no file in the
		// folder answers 1.
		int[][] answers = { { DownloadManager.STATUS_PAUSED, 3 }, { DownloadManager.STATUS_FAILED, 5 },
				{ DownloadManager.STATUS_PENDING, 3 }, { DownloadManager.STATUS_SUCCESSFUL, 1 } };
		for (int[] a : answers) {
			shadowOf(request).setStatus(a[0]);
			assertEquals(a[1], call(bridge, "getPackage", "com.example.music"));
		}
		shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
		// A package other than the one being downloaded answers 1.
		assertEquals(1, call(bridge, "getPackage", "com.example.video"));
	}

	@Test
	public void aFollowedLinkOpensTheWebPageActivityWhichFollowsThePageAndCloses() {
		WebView web = openTools();
		String url = "http://app-services.example/html/AppList/detail?id=7";
		// A link returns true and opens AppWebToolActivity with the address in web_url, instead of
		// loading in the tab.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		Intent open = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(AppWebToolActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(url, open.getStringExtra("web_url"));

		WebView pageWeb = openPage(open);
		AppWebToolActivity activity = page.get();
		assertEquals(url, shadowOf(pageWeb).getLastLoadedUrl());
		// The page title is copied into tv_title.
		shadowOf(pageWeb).getWebChromeClient().onReceivedTitle(pageWeb, "宝宝儿歌");
		assertEquals("宝宝儿歌", text(activity.findView(android.R.id.content), R.id.tv_title));
		View loading = activity.findView(R.id.ll_loading);
		shadowOf(pageWeb).getWebViewClient().onPageStarted(pageWeb, url, null);
		assertEquals(View.VISIBLE, loading.getVisibility());
		shadowOf(pageWeb).getWebViewClient().onPageFinished(pageWeb, url);
		assertEquals(View.GONE, loading.getVisibility());
		activity.findView(R.id.iv_back).performClick();
		assertTrue(activity.isFinishing());

		// The first page is destroyed before page is replaced, so tearDown sees only the second.
		// The back key must close it just as the back button did.
		page.pause().stop().destroy();
		openPage(open);
		page.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.get().isFinishing());
	}

	@Test
	public void pageBridgeAnswersLikeTheTabsAndKeepsToTheDownloadFolder() throws Exception {
		WebView web = openPage(new Intent(app(), AppWebToolActivity.class).putExtra("web_url", LIST));
		Object bridge = shadowOf(web).getJavascriptInterface("activity");
		File apk = downloaded("com.example.tools");
		// While the started page is on another host or on http, the bridge answers 1, refuses
		// downloads and installs nothing.
		for (String other : new String[] { "https://other.example/app", "http://app-services.example/app" }) {
			shadowOf(web).getWebViewClient().onPageStarted(web, other, null);
			assertEquals(1, call(bridge, "getPackage", "com.example.tools"));
			assertEquals(false, call(bridge, "downloadApp", APK));
			call(bridge, "installApp");
			assertNull(shadowOf(page.get()).getNextStartedActivity());
		}
		// Once the list page starts again, the same file answers 4 and can be installed.
		shadowOf(web).getWebViewClient().onPageStarted(web, LIST, null);
		assertEquals(4, call(bridge, "getPackage", "com.example.tools"));
		call(bridge, "installApp");
		assertEquals(Uri.fromFile(apk), shadowOf(page.get()).getNextStartedActivity().getData());
		call(bridge, "getPackage", "com.example.music");
		assertEquals(true, call(bridge, "downloadApp", APK));
		DownloadManager.Request request = lastDownload("com.example.music");
		assertEquals(new File(folder, "com.example.music"), new File(shadowOf(request).getDestination().getPath()));
		shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
		assertEquals(5, call(bridge, "getPackage", "com.example.music"));

		File outside = new File(folder.getParentFile(), "evil.apk");
		// Tolerates the file already being there from an earlier run.
		assertTrue(outside.createNewFile() || outside.exists());
		// A package name that leads out of the download folder answers 1 and is refused for
		// download and install. The single earlier request stays the only one.
		assertEquals(1, call(bridge, "getPackage", "../evil.apk"));
		assertEquals(false, call(bridge, "downloadApp", APK));
		assertEquals(1, downloads().getRequestCount());
		call(bridge, "installApp");
		assertNull(shadowOf(page.get()).getNextStartedActivity());
		outside.delete();
	}
}
