/*
 * Hosts a web page listing apps and exposes a JavaScript bridge named "activity" that reports,
 * installs, launches and downloads those apps. The page first calls getPackage, which records the
 * package name in a static field that installApp, lanuchApp and downloadApp later reuse. Downloads
 * go through the system DownloadManager into a folder under the public Downloads directory. The
 * download id and package are kept in preferences so later status checks can find the job. Every
 * link the page follows opens in a separate web activity instead of this view.
 */
package com.ralbetec.babybus.nursingplan.home.ui;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.babaybus.android.fw.base.BaseWebChromeClient;
import com.babaybus.android.fw.base.BaseWebViewClient;
import com.babaybus.android.fw.helper.FileHelper;
import com.babaybus.android.fw.helper.Helper;
import com.babaybus.android.fw.helper.LogHelper;
import com.babaybus.android.fw.helper.NavigationHelper;
import com.babaybus.android.fw.helper.NetworkHelper;
import com.babaybus.android.fw.helper.PackageHelper;
import com.babaybus.android.fw.helper.PreferencesHelper;
import com.ralbetec.babybus.nursingplan.base.AppWebToolActivity;
import com.ralbetec.babybus.nursingplan.base.AppWebToolFragment;
import com.ralbetec.babybus.nursingplan.common.AppConstant;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工具页面
 * 
 */
public class ToolFragment extends AppWebToolFragment {

	private HomeActivity act;
	private final int APP_GET = 1;// 获取
	private final int APP_OPEN = 2;// 打开
	private final int APP_DOWNLOADING = 3;// 下载中
	private final int APP_INSTALL = 4;// 安装
	private final int APP_FAIL = 5;// 失败重新下载
	/**
	 * Shared state between bridge calls: set by getPackage and read by the install, launch and
	 * download calls, so those act on whichever package was queried last.
	 */
	public static String packageName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializationData();
	}

	@Override
	protected void initViews() {
		super.initViews();
		act = (HomeActivity) getActivity();
		initWebViewlocal();
		// The list page is loaded from the app service host over https.
		getWebView().loadUrl("https://" + AppConstant.APP_SERVICE_HOST + "/html/AppList/showList");
		getWebView().setWebViewClient(new AppWebViewClient(getWebView()));
	}

	/**
	 * Linear scan of all installed packages for an exact name match; a null or empty name returns
	 * false without querying.
	 */
	public static boolean haveInstallApp(Context context, String packageName) {
		boolean check = false;
		if (TextUtils.isEmpty(packageName)) {
			check = false;
		} else {
			PackageManager pm = context.getPackageManager();
			List<PackageInfo> pinfo = pm.getInstalledPackages(0);
			if (pinfo != null) {
				for (int i = 0; i < pinfo.size(); i++) {
					String pn = pinfo.get(i).packageName;
					if (packageName.equals(pn)) {
						return true;
					}
				}
			}
		}
		return check;
	}

	/**
	 * 查看安装包是否下载
	 */
	public boolean queryIsDownload() {
		// Looks in Downloads/DOWNLOAD_PATH for a file matching the current package name, the same
		// place downloadApp saves to.
		return FileHelper.findSimpleAllFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/" + AppConstant.DOWNLOAD_PATH),packageName);
	}

	private void initWebViewlocal() {
		// 设置使用缓存的模式
		if (NetworkHelper.isNetworkAvailable(act)) {
			getWebView().getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			getWebView().getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		getWebView().setWebChromeClient(new BaseWebChromeClient(act));
		getWebView().setWebViewClient(new AppWebViewClient(getWebView()));
		WebSettings webSettings = getWebView().getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Registers the bridge under "activity", the name the page's script uses to reach the
		// methods below.
		getWebView().addJavascriptInterface(new JsOperation(), "activity");
	}

	@Override
	public void onResume() {
		super.onResume();
		// The loading view is hidden again by onPageFinished once the reloaded page is done.
		getLoadingView().setVisibility(View.VISIBLE);
		getWebView().reload();

	}

	class JsOperation {

		@JavascriptInterface
		public int getPackage(String mPackageName) {
			LogHelper.v(mPackageName);
			// Status codes the page acts on: 1 get, 2 open, 3 downloading, 4 install, 5 failed. A
			// null name returns 1 and leaves the stored package unchanged.
			int packageInt = APP_GET;
			if (mPackageName != null) {
				packageName = mPackageName;
				// 判断是否安装app
				if (haveInstallApp(act, mPackageName)) {
					packageInt = APP_OPEN;
				} else {
					// 判断指定的安装包是否下载
					if (queryIsDownload()) {
						packageInt = APP_INSTALL;
					} else {
						packageInt = queryDownload();
					}

				}

			}
			return packageInt;
		}

		/**
		 * 查询app包是否在下载
		 */
		private int queryDownload() {
			int packageInt = APP_GET;
			Map<String, Object> mapInfo = (Map<String, Object>) PreferencesHelper.getInstance()
					.getObject(AppConstant.DOWNLOAD_INFO);
			if (Helper.isNull(mapInfo) || mapInfo.isEmpty()) {
				packageInt = APP_GET;
			} else {
				// Only one download is tracked, the last one enqueued, so a different package's
				// query falls through to APP_GET.
				long downloadId = (Long) mapInfo.get(AppConstant.DOWNLOAD_ID);
				String mPackage = (String) mapInfo
						.get(AppConstant.DOWNLOAD_PACKAGE);
				if (Helper.isNotNull(mPackage) && mPackage.equals(packageName)) {
					DownloadManager dManager = (DownloadManager) act
							.getSystemService(Context.DOWNLOAD_SERVICE);
					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(downloadId);
					Cursor c = dManager.query(query);
					// An empty cursor means the system no longer knows the job, so the app can be
					// fetched again.
					if (c.moveToFirst()) {
						int status = c.getInt(c
								.getColumnIndex(DownloadManager.COLUMN_STATUS));
						// A successful or otherwise unlisted status leaves APP_GET.
						switch (status) {
						case DownloadManager.STATUS_PENDING:
						case DownloadManager.STATUS_PAUSED:
							packageInt = APP_DOWNLOADING;
							break;
						case DownloadManager.STATUS_RUNNING:
							packageInt = APP_DOWNLOADING;
							break;
						case DownloadManager.STATUS_FAILED:
							packageInt = APP_FAIL;
							break;
						}
					} else {
						packageInt = APP_GET;
					}
					c.close();
				} else {
					packageInt = APP_GET;
				}

			}
			return packageInt;
		}

		@JavascriptInterface
		public void installApp() {
			// The path is the public Downloads folder plus DOWNLOAD_PATH plus the package name,
			// matching where downloadApp saved the file.
			PackageHelper.installNormal(act, Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/" + AppConstant.DOWNLOAD_PATH)
					+ File.separator + packageName);
		}

		@JavascriptInterface
		public void lanuchApp() {
			// 打开app
			PackageHelper.lanuchAppFromPackage(act, packageName);

		}

		@JavascriptInterface
		public boolean downloadApp(String url) {
			Uri uri = Uri.parse(url);
			// Only https URLs are queued; any other scheme returns false and nothing is stored.
			if (!"https".equals(uri.getScheme())) {
				return false;
			}
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setTitle(packageName);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				request.allowScanningByMediaScanner();
				// 下载通知
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			}
			// Android 10 起只能下载到公共目录：Download/nursingplan
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
					AppConstant.DOWNLOAD_PATH + "/" + packageName);
			DownloadManager manager = (DownloadManager) act
					.getSystemService(Context.DOWNLOAD_SERVICE);
			// The returned id is saved with the package, replacing any earlier entry, so
			// queryDownload can find this job.
			long id = manager.enqueue(request);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(AppConstant.DOWNLOAD_ID, id);
			map.put(AppConstant.DOWNLOAD_PACKAGE, packageName);
			PreferencesHelper.getInstance().putObject(
					AppConstant.DOWNLOAD_INFO, map);
			return true;
		}

	}

	class AppWebViewClient extends BaseWebViewClient {
		public AppWebViewClient(WebView webview) {
			super(webview);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Shown at every page start and hidden at finish, covering both the first load and the
			// reloads on resume.
			getLoadingView().setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			getLoadingView().setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation from the page opens the target URL in a new web activity; returning
			// true keeps this view on the list.
			Bundle bundle = new Bundle();
			bundle.putString(AppConstant.WEB_URL, url);
			NavigationHelper.slideActivity(activity, AppWebToolActivity.class,
					bundle, false);
			return true;
		}

	}

}
