/*
 * A WebView subclass that sets up JavaScript, zoom, DOM storage, geolocation and a user agent with
 * an extra suffix, and sends every URL through one interception step before loading it. Page
 * events from the internal chrome and web clients arrive through the private chromeListener, which
 * forwards most of them to the host's WebViewListener and turns photo, file-chooser and location
 * requests into dialogs and activity launches. The host Activity must pass camera and file results
 * back through onActivityResult, which always ends by handing a Uri, empty on failure, to
 * chromeClient.deliverChosenFile. Launches, dialogs and UI-thread notifications cast the Context
 * to Activity, so the view must live in an Activity.
 */
package com.jaltetix.wifi.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jaltetix.wifi.log.CommonUtils;
import com.jaltetix.wifi.log.ImageUtils;
import com.jaltetix.wifi.log.Logger;
import com.jaltetix.wifi.log.ToastUtils;
import com.jaltetix.wifi.manager.UrlRouteManager;
import com.jaltetix.wifi.net.UserAgent;

import java.io.File;
import java.io.IOException;

public class QXWebView extends WebView {

    private final String TAG = "QXWebView";

    private WebSettings settings;

    /**
     * Host callbacks. May be null, so every forward checks it first; releaseResources clears it.
     */
    private WebViewListener listener;

    private ChromeClient chromeClient;
    private WebClient webViewClient;

    private JsBridge jsBridge;

    /**
     * Wider photos are scaled down to this width with the aspect ratio kept. openCamera replaces
     * it only with a positive value, and the new value stays for later captures.
     */
    private int maxWidth = 700; // 指定图片显示的最大宽度
    /**
     * Passed to ImageUtils.compressBitmap. openCamera accepts only 1 to 100; any other value
     * leaves the previous one in place.
     */
    private int quality = 70;   // 指定压缩后的图片质量

    /**
     * onActivityResult dispatches on these codes, so they must differ from request codes the host
     * Activity uses for its own launches.
     */
    private final static int FILE_CHOOSER_REQUEST_CODE = 3001; // 上传文件Intent标识
    private final static int CAMERA_REQUEST_CODE = 3002;        // 拍照Intent标识
    /**
     * Directory on external storage, created on demand by ensureImageDir before each capture.
     */
    private String imageDir = Environment.getExternalStorageDirectory().getPath() + "/quxian/images/web_camera/"; // 存储web拍摄照片的目录
    /**
     * Set by openCamera before the camera starts and read by handleCameraResult. It stays empty
     * until the first capture, so a camera result that arrives earlier finds no file and delivers
     * an empty Uri.
     */
    private String imagePath = "";      // 当前相机拍摄的图片路径

    public QXWebView(Context context) {
        super(context);
        setupWebView();
    }

    public QXWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupWebView();
    }

    public QXWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupWebView();
    }

    /**
     * 确保拍照图片的存储目录存在
     */
    private void ensureImageDir() {
        File appPath = new File(imageDir);

        if (!appPath.exists()) {
            // mkdirs also creates any missing parent directories.
            appPath.mkdirs();
        }
    }


    /**
     * Any missing result maps to Uri.parse(""): no Intent, a null data Uri, or a Uri with an empty
     * path. So deliverChosenFile is called once per chooser result, whatever came back.
     */
    private void handleFileResult(Intent data) {
        Uri tempUri = null;
        if (data == null) {
            tempUri = Uri.parse("");
        } else {
            tempUri = data.getData();
            if (tempUri == null || TextUtils.isEmpty(tempUri.getPath())) {
                tempUri = Uri.parse("");
            }
        }

        chromeClient.deliverChosenFile(tempUri);
    }

    /**
     * Must be called from the host Activity's own onActivityResult. RESULT_OK and RESULT_CANCELED
     * reach the same handlers, so a cancelled capture or chooser still delivers a Uri. Other
     * result codes and unknown request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAMERA_REQUEST_CODE) {
                handleCameraResult();
            } else if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
                handleFileResult(data);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == CAMERA_REQUEST_CODE) {
                handleCameraResult();
            } else if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
                handleFileResult(data);
            }
        }
    }

    /**
     * Runs from every constructor. chromeListener is already set by this point, because field
     * initializers run after super() returns and before the constructor body. Both clients share
     * that one listener.
     */
    private void setupWebView() {
        configSettings();

        // Downloads are only forwarded. With no listener set, a download link does nothing.
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (listener != null) {
                    listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
                }
            }
        });

        this.chromeClient = new ChromeClient(chromeListener);
        this.webViewClient = new WebClient(chromeListener);

        setWebChromeClient(chromeClient);
        setWebViewClient(webViewClient);

        addJsBridge();
    }

    /**
     * 用来处理js调用原生端的交互
     */
    private void addJsBridge() {
        // The page sees the bridge as the global object QXJSBridge, so renaming it breaks page
        // scripts that call it.
        if (jsBridge == null) {
            jsBridge = new JsBridge(this);
        }

        addJavascriptInterface(jsBridge, "QXJSBridge");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging follows the FLAG_DEBUGGABLE bit of the app's ApplicationInfo, so it
            // is on only for debuggable builds.
            WebView.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
    }

    /**
     * 配置WebView的属性
     */
    private void configSettings() {
        setVerticalScrollBarEnabled(false);

        settings = this.getSettings();

        settings.setJavaScriptEnabled(true);

        // 自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setAllowFileAccess(true);

        // 设置缩放
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Keeps pinch zoom but hides the on-screen zoom buttons.
        settings.setDisplayZoomControls(false);

        // 开启DOM存储
        settings.setDomStorageEnabled(true);

        // 设置定位开启
        settings.setGeolocationEnabled(true);

        settings.setUseWideViewPort(true);// 使用宽视口
        settings.setBlockNetworkImage(false);// 显示网络图片

        // 禁止混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // 设置缓存模式
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        settings.setSupportMultipleWindows(true);

        // 设置定位数据库路径
        settings.setGeolocationDatabasePath(getContext().getFilesDir().getPath());

        // 在webview的userAgent后追加段内容
        String userAgentString = settings.getUserAgentString();
        // The suffix is added after a space. For example, a default agent "X" becomes "X "
        // followed by UserAgent.getUserAgent(). An empty default gets no leading space.
        String appendingString = userAgentString;
        if (!TextUtils.isEmpty(userAgentString)) {
            // 后面添加空格
            appendingString = userAgentString + " ";
        }
        appendingString += UserAgent.getUserAgent();
        settings.setUserAgentString(appendingString);
    }

    /*
     * 根据网络状态控制WebView的缓存模式：
     * 无网络时优先使用本地缓存，否则使用默认的缓存策略
     */
    private void updateCacheMode() {
        // Runs before every loadUrl that passes interception and before every reload. The mode
        // therefore follows the network state at that moment, not at construction.
        CommonUtils.NetworkType networkType = CommonUtils.getNetworkType(getContext());
        if (networkType == CommonUtils.NetworkType.TYPE_NET_WORK_DISABLED) {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
    }

    /**
     * 调用系统相机拍摄照片,结果在onActivityResult中处理
     */
    private void openCamera(int maxWidth, int quality) {
        // For example, openCamera(0, 0) keeps the current 700 and 70, while openCamera(1080, 150)
        // sets the width to 1080 and ignores the quality.
        if (maxWidth > 0) {
            this.maxWidth = maxWidth;
        }
        if (quality > 0 && quality <= 100) {
            this.quality = quality;
        }

        ensureImageDir();

        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // A millisecond timestamp names the file. EXTRA_OUTPUT asks the camera to write the
        // full-size photo to this path instead of returning a thumbnail.
        imagePath = imageDir + System.currentTimeMillis() + ".jpg"; // 拍摄图像文件路径
        // The cast below throws ClassCastException if the Context is not an Activity.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
        ((Activity) getContext()).startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    /**
     * Reads the photo left at imagePath, scales and compresses it, writes it back over the same
     * path, and delivers its file Uri. A missing file or a failed save delivers an empty Uri.
     */
    private void handleCameraResult() {
        Uri tempUri = null;

        File imageFile = new File(imagePath);
        if (!imageFile.exists()) {
            tempUri = Uri.parse("");
        } else {
            int desiredWidth = this.maxWidth;

            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            if (bitmap != null) {
                if (bitmap.getWidth() > desiredWidth) {
                    // The height is scaled in proportion to the width. For example, a 2800x2100
                    // photo with desiredWidth 700 gives 700*2100/2800 = 525. Photos already at or
                    // below the width are not resized.
                    int scaleHeight = (desiredWidth * bitmap.getHeight()) / bitmap.getWidth();
                    bitmap = ImageUtils.scaleBitmap(bitmap, desiredWidth, scaleHeight);
                }
            }

            Bitmap compressedBitmap = ImageUtils.compressBitmap(bitmap, this.quality);
            try {
                // Overwrites the original capture at imagePath, so the file on disk ends up as the
                // scaled, compressed version.
                ImageUtils.saveBitmap(getContext(), imagePath, compressedBitmap, 100);

                // Checks for the file again after the save, so a Uri is returned only for a file
                // that really exists.
                imageFile = new File(imagePath);
                if (imageFile.exists()) {
                    tempUri = Uri.fromFile(imageFile);
                } else {
                    tempUri = Uri.parse("");
                }

            } catch (IOException e) {
                // On a failed save the user sees a toast and the page still gets an empty Uri, so
                // the upload request is always answered.
                ToastUtils.showToast(getContext(), "拍照异常,请重试");
                tempUri = Uri.parse("");
                Logger.e(TAG, "takePhotoResult(), imageTempPath = " + imagePath);
            }
        }

        chromeClient.deliverChosenFile(tempUri);
    }

    /**
     * Returns true when the URL has been handled here and the WebView must not load it; false lets
     * the WebView load it. The checks run in order: javascript:, the in-app scheme, the host
     * listener, web schemes, about:blank, then an external app.
     */
    private boolean interceptUrl(String url) {

        // 屏蔽javascript:之类的
        if (!TextUtils.isEmpty(url)) {

            Logger.i(TAG, "urlInterceptOperation(), url = " + url);

            // javascript: URLs must pass through. The jsbridgeready injection in
            // onPageLoadComplete goes through loadUrl and would otherwise be swallowed.
            if (url.toLowerCase().startsWith("javascript:")) {
                return false;
            } else if (UrlRouteManager.isQXScheme(url)) {
                // 应用内协议的点击跳转
                if (getContext() != null) {
                    // In-app links open through the router with an empty title instead of loading
                    // in this view.
                    UrlRouteManager.openUrlWithTitle(getContext(), "", url);
                }
                return true;
            } else if (listener != null && listener.shouldOverrideUrl(url)) {
                Logger.i(TAG, "页面拦截器拦截，url：" + url);
                return true;
            } else {
                Logger.i(TAG, "页面拦截器没有拦截，url：" + url);

                String scheme = Uri.parse(url).getScheme();
                // 网页链接交由WebView自身加载
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || "file".equalsIgnoreCase(scheme)) {
                    return false;
                }
                // 屏蔽空白的链接
                if (url.toLowerCase().startsWith("about:blank")) {
                    return false;
                }

                // Any other scheme goes to the system. If no app accepts it and startActivity
                // throws, the hosting Activity is finished.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    if (getContext() instanceof Activity) {
                        ((Activity) getContext()).finish();
                        Logger.w(TAG, "暂不支持该格式链接，url=" + url);
                    }
                    Logger.e(TAG, e.getLocalizedMessage());
                }
            }
        } else {
            // A null or empty URL also finishes the hosting Activity; nothing is loaded.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
                Logger.w(TAG, "暂不支持该格式链接，url=" + url);
            }
        }

        return true;
    }

    /**
     * 加载网页
     */
    @Override
    public void loadUrl(String url) {
        // Every load passes through interceptUrl, including this class's own javascript: calls.
        if (interceptUrl(url)) {
            return;
        }

        updateCacheMode();
        super.loadUrl(url);
    }

    /**
     * 刷新页面
     */
    @Override
    public void reload() {
        // The cache mode is refreshed here too, so reloading offline falls back to cached pages.
        updateCacheMode();
        super.reload();
    }

    /**
     * After this the view is destroyed and must not be used again. Forwards that check listener do
     * nothing from then on.
     */
    public void releaseResources() {
        if (listener != null) {
            listener = null;
        }
        if (chromeListener != null) {
            chromeListener = null;
        }

        super.destroy();
    }

    /**
     * A null listener is logged and the previous one kept. Only releaseResources clears it.
     */
    public void setWebViewListener(WebViewListener listener) {
        if (listener != null) {
            this.listener = listener;
        } else {
            Logger.e(TAG, "QXWebView setQXWebViewListener is null");
        }
    }

    /**
     * onPageLoaded comes from the web client's page-complete callback, while onPageFinish is sent
     * only through notifyPageFinished.
     */
    public interface WebViewListener {
        void onPageStart();

        void onPageLoadError();

        void onTitleChanged(String title);

        void onProgressChanged(int newProgress);

        /**
         * Return true to stop the URL being loaded or routed any further.
         */
        boolean shouldOverrideUrl(String url);

        void onPageLoaded(String url);

        void onHideNavBar();

        void onDownloadStart(String url, String userAgent,
                             String contentDisposition, String mimetype,
                             long contentLength);

        void onShowNavBar();

        void onPageFinish();
    }

    /**
     * Posts to the Activity's UI thread, so it can be called from a non-UI thread.
     */
    public void notifyShowNavBar() {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onShowNavBar();
                }
            }
        });
    }

    /**
     * 在UI线程通知隐藏导航栏
     */
    public void notifyHideNavBar() {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onHideNavBar();
                }
            }
        });
    }

    /**
     * 供内部WebChromeClient和WebViewClient回调的监听器
     */
    protected interface ChromeListener {

        void onPageStarted();

        void onPageLoadError();

        void onTitleReceived(String title);

        void onProgressUpdate(int progress);

        /**
         * URL拦截
         *
         * @return 完成跳转时, true
         */
        boolean shouldOverrideUrlString(String url);

        /**
         * 页面加载完毕后回调
         */
        void onPageLoadComplete(String url);

        /**
         * Both values go to openCamera. A non-positive width or an out-of-range quality keeps the
         * current setting.
         */
        void onTakePhoto(int maxWidth, int quality);

        void onFileChooser(Intent intent);

        // 询问用户是否允许网页获取位置
        void onGeolocationPrompt(String origin, GeolocationPermissions.Callback callback);

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        boolean shouldOverrideRequest(WebView webview, WebResourceRequest request);

        boolean shouldOverrideUrlLoading(WebView webview, String url);

    }

    // 在UI线程通知页面加载完成
    public void notifyPageFinished() {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPageFinish();
                }
            }
        });
    }

    // 供内部WebChromeClient和WebViewClient回调的监听器
    private ChromeListener chromeListener = new ChromeListener() {
        @Override
        public void onPageStarted() {
            if (listener != null) {
                listener.onPageStart();
            }
        }

        @Override
        public void onPageLoadError() {
            if (listener != null) {
                listener.onPageLoadError();
            }
        }

        @Override
        public void onTitleReceived(String title) {
            if (listener != null) {
                listener.onTitleChanged(title);
            }
        }

        @Override
        public void onProgressUpdate(int progress) {
            if (listener != null) {
                listener.onProgressChanged(progress);
            }
        }

        // Navigation requests from the web client use the same interceptUrl rules as loadUrl.
        @Override
        public boolean shouldOverrideUrlString(String url) {
            return interceptUrl(url);
        }

        // After telling the host, fires a bubbling, cancelable "jsbridgeready" DOM event so page
        // scripts know QXJSBridge is ready. It goes through loadUrl, and interceptUrl lets
        // javascript: URLs through.
        @Override
        public void onPageLoadComplete(String url) {
            if (listener != null) {
                listener.onPageLoaded(url);
            }

            // 初始化JS/JAVA调用交互的操作
            loadUrl("javascript:var event = document.createEvent('Event'); event.initEvent('jsbridgeready', true, true); document.dispatchEvent(event);");
        }

        @Override
        public void onTakePhoto(int maxWidth, int quality) {
            openCamera(maxWidth, quality);
        }

        @Override
        public void onFileChooser(final Intent intent) {
            // 打开文件选择器或者相机
            String[] items = new String[]{"拍照", "选择"};
            // No item is preselected (-1). Taking a photo passes 0, 0, so the last width and
            // quality are reused. "Select" wraps the page's chooser Intent in the system chooser.
            new AlertDialog.Builder(getContext()).setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            openCamera(0, 0);
                            break;
                        case 1:
                            ((Activity) getContext()).startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILE_CHOOSER_REQUEST_CODE);
                            break;
                        default:
                            break;
                    }
                    // dismiss() does not fire the cancel listener, so after a choice the result
                    // arrives only through onActivityResult.
                    dialog.dismiss();
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Back or an outside tap cancels the dialog, and the page gets Uri.EMPTY so
                    // its file request is still answered.
                    chromeClient.deliverChosenFile(Uri.EMPTY);
                }
            }).create().show();
        }

        @Override
        public void onGeolocationPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // The dialog can't be cancelled, so one of the two buttons always answers the
            // callback. The last argument, false, means the choice is not remembered for later
            // requests.
            new AlertDialog.Builder(getContext()).setMessage(origin + " 请求获取您的位置").setCancelable(false)
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    }).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    }).create().show();
        }

        @Override
        public boolean shouldOverrideRequest(WebView webview, WebResourceRequest request) {
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            return false;
        }

    };

}
