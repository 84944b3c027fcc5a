/*
 * Hosts a WebView screen with a title bar and loading indicator, and exposes a JavaScript bridge
 * named "activity" through which pages on the app-service HTTPS host can query, download, install
 * and launch other apps. initViews binds the views and configures the WebView, and the page client
 * records each page URL in pageUrl, which all four bridge methods check before acting. getPackage
 * stores the requested package name in a static field that installApp, lanuchApp and downloadApp
 * then reuse. Download progress is tracked through a DownloadManager id saved in preferences
 * together with its package name.
 */
package com.ralbetec.babybus.nursingplan.base;

import android.app.Activity;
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
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.babaybus.android.fw.base.BaseActionBarActivity;
import com.babaybus.android.fw.base.BaseWebChromeClient;
import com.babaybus.android.fw.base.BaseWebViewClient;
import com.babaybus.android.fw.helper.DeviceHelper;
import com.babaybus.android.fw.helper.FileHelper;
import com.babaybus.android.fw.helper.Helper;
import com.babaybus.android.fw.helper.LogHelper;
import com.babaybus.android.fw.helper.NavigationHelper;
import com.babaybus.android.fw.helper.NetworkHelper;
import com.babaybus.android.fw.helper.PackageHelper;
import com.babaybus.android.fw.helper.PreferencesHelper;
import com.ralbetec.babybus.nursingplan.R;
import com.ralbetec.babybus.nursingplan.common.AppConstant;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseToolWebActivity extends BaseActionBarActivity {

    private WebView mWebView;

    private ImageView iv_back;
    private TextView tv_title;
    private LinearLayout ll_loading;

    /**
     * Status codes getPackage returns to the page; APP_GET is the default when the app is neither
     * installed, downloaded nor in a tracked download.
     */
    private final int APP_GET = 1;
    private final int APP_OPEN = 2;
    private final int APP_DOWNLOADING = 3;
    private final int APP_INSTALL = 4;
    private final int APP_FAIL = 5;


    /**
     * Static, so the package last passed to getPackage is shared across instances and read by the
     * install, launch and download bridge methods; it also serves as the downloaded file's name.
     */
    public static String packageName;

    /** 当前页面地址，在 onPageStarted 中记录 */
    private volatile String pageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tool);


        initializationData();
    }

    public WebView getWebView() {
        return mWebView;
    }


    @Override
    protected void initViews() {

        iv_back = findView(R.id.iv_back);
        tv_title = findView(R.id.tv_title);
        ll_loading = findView(R.id.ll_loading);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationHelper.finish(BaseToolWebActivity.this, 0, null);
            }
        });

        initWeb();
    }

    private void initWeb() {

        mWebView = findView(R.id.webview_basewebview);
        // Cache mode is chosen once at creation; with no network, cached pages are used even when
        // stale, so pages visited before still open offline.
        if (NetworkHelper.isNetworkAvailable(BaseToolWebActivity.this)) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBlockNetworkImage(false);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setWebChromeClient(new BaseWebChromeClient(BaseToolWebActivity.this));
        mWebView.setWebViewClient(new BaseWebViewClient(mWebView));

        mWebView.setWebChromeClient(wvcc);
        // 设置支持JS交互
        mWebView.getSettings().setJavaScriptEnabled(true);

        // 支持通过js打开新窗口
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Swipe-back starts from an edge zone of 20% of the screen width, e.g. 216 px on a 1080 px
        // wide screen.
        getSwipeBackLayout().setEdgeSize((int) (DeviceHelper.getScreenWidth() * 0.2));

        // This client records pageUrl and toggles the loading view, and the bridge checks depend
        // on that pageUrl.
        mWebView.setWebViewClient(new BaseToolWebViewClient(getWebView()));

        // Pages reach the bridge as window.activity, e.g. activity.getPackage(name).
        mWebView.addJavascriptInterface(new JsOperation(), "activity");

    }

    /**
     * 网页标题显示到标题栏
     */
    WebChromeClient wvcc = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Copies each page title into the title bar as soon as WebView reports it.
            tv_title.setText(title);
        }
    };


    /**
     * Page client that keeps pageUrl in step with navigation and shows the loading bar from page
     * start until page finish.
     */
    private class BaseToolWebViewClient extends BaseWebViewClient {

        public BaseToolWebViewClient(WebView webview) {
            super(webview);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Set at every navigation start so bridge calls are checked against the page now
            // loading; pageUrl is volatile because JavascriptInterface methods run on a WebView
            // background thread, not the UI thread writing it.
            pageUrl = url;
            ll_loading.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            ll_loading.setVisibility(View.GONE);

        }

    }


    @Override
    protected void setResultForSwipeBack(Activity act) {

    }


    /**
     * 判断是否安装APP
     *
     * @param packageName (包名 格式谨记)
     */
    public static boolean haveInstallApp(Context context, String packageName) {
        // Scans every installed package and compares names exactly; an empty or null name returns
        // false without querying the PackageManager.
        if (TextUtils.isEmpty(packageName))
            return false;
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String installPackageName = pinfo.get(i).packageName;
                if (packageName.equals(installPackageName))
                    return true;
            }
        }
        return false;
    }

    /**
     * 本地检查是否存在包名  有这条路径
     */
    public boolean queryIsDownload() {
        // Looks for packageName in the download directory, the same name downloadApp gives the
        // saved file.
        return FileHelper.findSimpleAllFile(Environment.getExternalStoragePublicDirectory(getDownloadPath()), packageName);
    }


    protected abstract String getDownloadPath();

    /**
     * 判断文件名是否位于下载目录之内
     */
    private boolean isInDownloadDir(String name) {
        // Canonical paths resolve ".." and symlinks, so a name like "../x.apk" lands outside base
        // and fails the prefix test; adding the separator stops a sibling such as Download/appsX
        // matching Download/apps. An IOException counts as outside.
        File base = Environment.getExternalStoragePublicDirectory(getDownloadPath());
        try {
            String basePath = base.getCanonicalPath();
            String filePath = new File(base, name).getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 是否为应用列表服务器的 https 地址
     */
    private static boolean isAppServiceUrl(String url) {
        // String.valueOf turns a null pageUrl into "null", which parses with no scheme, so a page
        // that has not started loading never matches; scheme and host must both match exactly.
        Uri uri = Uri.parse(String.valueOf(url));
        return "https".equals(uri.getScheme()) && AppConstant.APP_SERVICE_HOST.equals(uri.getHost());
    }

    /**
     * js 与webview交互
     */
    class JsOperation {


        /**
         * @param mPackageName 传递参数
         * @return 返回状态
         */
        @JavascriptInterface
        public int getPackage(String mPackageName) {
            LogHelper.v(mPackageName);
            // Stays APP_GET, leaving packageName unchanged, when the name is null or the page is
            // not on the app-service host.
            int i = APP_GET;
            if (mPackageName != null && isAppServiceUrl(pageUrl)) {
                // Stored before the checks so later install, launch and download calls act on this
                // package.
                packageName = mPackageName;
                // Checked in the order installed, file present, download state, so an installed
                // app reports APP_OPEN even if its downloaded file remains.
                if (haveInstallApp(BaseToolWebActivity.this, mPackageName)) {////查看是否安装过
                    i = APP_OPEN;
                } else {
                    if (queryIsDownload()) {////查看是否下载完成
                        i = APP_INSTALL;
                    } else {
                        i = queryDownload();////查看是否在下载列表中
                    }
                }
            }
            return i;
        }

        /**
         * Reads the single saved download record and, only when its package matches packageName,
         * queries DownloadManager by id: pending, paused or running gives APP_DOWNLOADING, failed
         * gives APP_FAIL, and anything else, including success or no row, gives APP_GET.
         */
        private int queryDownload() {
            int i = APP_GET;
            Map<String, Object> mapInfo = (Map<String, Object>) PreferencesHelper.getInstance().getObject(AppConstant.DOWNLOAD_INFO);
            if (Helper.isNull(mapInfo) || mapInfo.isEmpty()) {// 不存在有下载信息的sp
                return i;
            }
            DownloadManager.Query query;
            // The id is unboxed as a Long, the type downloadApp stores.
            long downloadId = (Long) mapInfo.get(AppConstant.DOWNLOAD_ID);
            String mPackage = (String) mapInfo.get(AppConstant.DOWNLOAD_PACKAGE);

            if (Helper.isNotNull(mPackage)) {

                // A record for a different package means no download is tracked for this one, so
                // APP_GET is returned.
                if (mPackage.equals(packageName)) {
                    DownloadManager managers = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor c = managers.query(query);
                    if (c.moveToFirst()) {
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        switch (status) {
                            case DownloadManager.STATUS_PENDING:
                            case DownloadManager.STATUS_PAUSED:
                            case DownloadManager.STATUS_RUNNING:
                                i = APP_DOWNLOADING;
                                break;
                            case DownloadManager.STATUS_FAILED:
                                i = APP_FAIL;
                                break;
                            default:
                                i = APP_GET;
                                break;
                        }
                    }
                    // Closed whether or not a row was found.
                    c.close();
                }
            }
            return i;
        }


        /**
         * 安装方法
         */
        @JavascriptInterface
        public void installApp() {
            // Runs only for the app-service page and when packageName stays inside the download
            // directory; the installed path is the same file downloadApp writes.
            if (!isAppServiceUrl(pageUrl) || packageName != null && !isInDownloadDir(packageName)) {
                return;
            }
            String path = Environment.getExternalStoragePublicDirectory(getDownloadPath()) + File.separator + packageName;
            PackageHelper.installNormal(BaseToolWebActivity.this, path);
        }

        /**
         * 启动方法
         */
        @JavascriptInterface
        public void lanuchApp() {
            // Launches the package last set by getPackage; pages on other hosts are ignored.
            if (isAppServiceUrl(pageUrl))
                PackageHelper.lanuchAppFromPackage(BaseToolWebActivity.this, packageName);
        }


        /**
         * 下载方法
         */
        @JavascriptInterface
        public boolean downloadApp(String url) {
            // Returns false unless the page is on the app-service host, the download URL is https
            // and the target name stays inside the download directory; true only after the request
            // is enqueued.
            if (!isAppServiceUrl(pageUrl) || !"https".equals(Uri.parse(url).getScheme())
                    || packageName != null && !isInDownloadDir(packageName)) {
                return false;
            }
            Uri source = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(source);
            // The package name from getPackage is both the notification title and the saved file
            // name.
            request.setTitle(packageName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.allowScanningByMediaScanner();
                // The notification stays visible while downloading and after completion.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            //下载路径（Android 10+ 只接受标准公共目录下的路径，getDownloadPath 在 Download 之下）
            request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(getDownloadPath()), packageName)));
            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            // This id is what queryDownload later looks up.
            long downloadId = dm.enqueue(request);
            //存储下载
            Map<String, Object> map = new HashMap<>();
            map.put(AppConstant.DOWNLOAD_ID, downloadId);
            map.put(AppConstant.DOWNLOAD_PACKAGE, packageName);
            // Overwrites any earlier record, so only the latest download is tracked and
            // queryDownload reports APP_GET for other packages.
            PreferencesHelper.getInstance().putObject(AppConstant.DOWNLOAD_INFO, map);
            return true;
        }

    }


    @Override
    public void onGlobalErrorClick() {

    }

    @Override
    public void onGlobalNoDataClick() {

    }


}
