/*
 * Shows either a web page or an HTML string inside a QXWebView, and keeps the titlebar's close and
 * share buttons in step with the page. onCreate wires the views and listeners in initViews, syncs
 * cookies, and then parseIntent loads the URL extra or, failing that, the HTML data extra; with
 * neither, the activity finishes. WebView callbacks drive the status: page start clears share,
 * while progress 100, page loaded, load error or a progress timeout each run refreshPage. In URL
 * mode, back presses step through WebView history; in data mode they ask for confirmation before
 * finishing.
 */
package com.jaltetix.wifi.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.jaltetix.wifi.BaseActivity;
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.log.Logger;
import com.jaltetix.wifi.log.ToastUtils;
import com.jaltetix.wifi.net.WebCookieManager;
import com.jaltetix.wifi.webview.QXWebView;
import com.jaltetix.wifi.webview.QXWebViewTitlebar;

public class QXWebViewActivity extends BaseActivity {

    /**
     * Intent extra keys read by parseIntent; a non-empty URL extra takes precedence over the data
     * extra, and the visibility extra defaults to true when absent.
     */
    public static final String EXTRA_TITLE_KEY = "EXTRA_WEBVIEW_TITLE";
    public static final String EXTRA_URL_KEY = "EXTRA_WEBVIEW_URL";
    public static final String EXTRA_DATA_KEY = "EXTRA_WEBVIEW_DATA";
    public static final String EXTRA_TITLEVIEW_VISIBLE_KEY = "EXTRA_WEBVIEW_TITLEVIEW_VISIABLE";
    /**
     * Name of the query parameter whose value "1" or "0" turns the share button on or off in
     * refreshShareStatus.
     */
    public static final String QUERY_SHARE_KEY = "";

    private static final String TAG = "QXWebViewActivity";
    /**
     * How long the page may go without a new progress update below 100 before the timeout message
     * forces a status refresh.
     */
    private static final int PROGRESS_TIMEOUT_MS = 5000;
    private static final int MSG_TIMEOUT = 1;
    private static final int MSG_REFRESH = 2;

    private QXWebView webView;
    private QXWebViewTitlebar titlebar;
    private Intent intent;
    private String url;
    private String title;
    /**
     * Set from the visibility extra; onHideNavBar and onShowNavBar change the titlebar directly
     * without updating this field.
     */
    private boolean titleViewVisible = true;
    /**
     * True only when the page came from the data extra; it turns off history navigation and routes
     * every exit through the confirmation dialog.
     */
    private boolean dataMode = false;

    /**
     * Only MSG_TIMEOUT is acted on; it stands in for a completed load when progress stalls.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TIMEOUT) {
                // onDestroy nulls webView, so a timeout still queued after destruction does
                // nothing.
                if (webView != null) {
                    refreshPage();
                }
            }
        }
    };

    private void exitPage() {
        finish();
    }

    /**
     * In URL mode, back steps through WebView history and finishes once there is none; in data
     * mode history is ignored and the exit dialog is shown every time.
     */
    private void goBackOrExit() {
        if (webView != null && webView.canGoBack() && !dataMode) {
            webView.goBack();
        } else {
            if (dataMode) {
                showExitDialog();
            } else {
                exitPage();
            }
        }
    }

    private void loadData(String data) {
        if (!TextUtils.isEmpty(data)) {
            // Null base URL and history URL; the string is rendered as UTF-8 HTML, and empty data
            // loads nothing.
            webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        }
    }

    private void loadUrl(String url) {
        // Non-web schemes are handed to an external app
        if (!TextUtils.isEmpty(url) && !(url.toLowerCase().startsWith("http:")
                || url.toLowerCase().startsWith("https:")
                || url.toLowerCase().startsWith("file:"))) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                Logger.error(TAG, "loadUrl:url = " + url + ",不支持该url");
                finish();
            }
        } else {
            // Empty URLs also reach this branch, since the scheme test needs a non-empty string.
            webView.loadUrl(url);
        }
    }

    private void refreshStatus() {
        refreshShareStatus();
        refreshCloseStatus();
    }

    /**
     * Close is enabled only while the WebView has history to go back to; any exception is logged
     * and the previous state kept.
     */
    private void refreshCloseStatus() {
        try {
            if (webView.canGoBack()) {
                titlebar.setCloseEnable(true);
            } else {
                titlebar.setCloseEnable(false);
            }
        } catch (Exception e) {
            Logger.error(TAG, "refreshCloseStatus()," + e.toString());
        }
    }

    /**
     * Common end point for progress 100, page loaded, load error and the timeout; it re-reads
     * history and share state, then posts MSG_REFRESH.
     */
    private void refreshPage() {
        refreshStatus();
        handler.sendEmptyMessage(MSG_REFRESH);
    }

    /**
     * With no current URL, share is disabled; otherwise a missing parameter or "0" disables it,
     * "1" enables it, and any other value leaves the button as it was.
     */
    private void refreshShareStatus() {
        String url = null;
        if (webView != null) {
            url = webView.getUrl();
        }
        if (url == null) {
            titlebar.setShareEnable(false);
        } else {
            try {
                Uri uri = Uri.parse(url);
                String share = uri.getQueryParameter(QUERY_SHARE_KEY);
                if (share == null) {
                    titlebar.setShareEnable(false);
                } else if ("0".equals(share)) {
                    titlebar.setShareEnable(false);
                } else if ("1".equals(share)) {
                    titlebar.setShareEnable(true);
                }
            } catch (Exception e) {
                Logger.error(TAG, "refreshShareStatus()," + e.toString());
            }
        }
    }

    /**
     * Runs at page start. Share is forced off after the refresh and comes back on only at a later
     * refreshPage (progress 100, page loaded, load error or timeout).
     */
    private void resetStatus() {
        refreshStatus();
        titlebar.setShareEnable(false);
    }

    private void updateTitle(String title) {
        if (TextUtils.isEmpty(this.title) && !TextUtils.isEmpty(title)
                && (!(title.toLowerCase().startsWith("http://")
                || title.toLowerCase().startsWith("https://")))) {
            titlebar.setTitlebarTitle(title);
        }
    }

    /**
     * Not cancelable, so only a button closes it; the negative button just dismisses, while the
     * positive one also finishes the activity.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("退出");
        builder.setMessage("确定退出支付?未完成退出,支付将会被取消!");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Needs titlebar and webView from initViews, so onCreate calls it after them.
     */
    public void parseIntent() {
        intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra(EXTRA_TITLE_KEY);
            if (!TextUtils.isEmpty(title)) {
                titlebar.setTitlebarTitle(title);
            }
            titleViewVisible = intent.getBooleanExtra(EXTRA_TITLEVIEW_VISIBLE_KEY, true);
            // The data extra is a fallback here, but the branch below re-reads both extras and
            // overwrites url anyway.
            url = intent.getStringExtra(EXTRA_URL_KEY);
            if (TextUtils.isEmpty(url)) {
                url = intent.getStringExtra(EXTRA_DATA_KEY);
            }
        }
        titlebar.setVisibility(titleViewVisible ? View.VISIBLE : View.GONE);
        if (intent != null && intent.hasExtra(EXTRA_URL_KEY)
                && !TextUtils.isEmpty(intent.getStringExtra(EXTRA_URL_KEY))) {
            url = intent.getStringExtra(EXTRA_URL_KEY);
            loadUrl(url);
        } else if (intent != null && intent.hasExtra(EXTRA_DATA_KEY)
                && !TextUtils.isEmpty(intent.getStringExtra(EXTRA_DATA_KEY))) {
            url = intent.getStringExtra(EXTRA_DATA_KEY);
            dataMode = true;
            loadData(url);
        } else {
            // Neither extra carried text, so the page closes and a toast reports the empty URL.
            finish();
            ToastUtils.showToast(this, "url为空");
        }
    }

    public void initViews() {
        webView = findViewById(R.id.webView);
        titlebar = findViewById(R.id.titlebarWebView);
        // Cleared so that only a title from the extra or from updateTitle is shown.
        titlebar.setTitlebarTitle("");
        titlebar.setTitleBarListener(new QXWebViewTitlebar.TitlebarListener() {
            @Override
            public void onNavigationClick(Object sender) {
                goBackOrExit();
            }

            @Override
            public void onReloadClick(Object sender) {
                webView.reload();
            }

            @Override
            public void onCloseClick(Object sender) {
                exitPage();
            }

            @Override
            public void onShareClick(Object sender) {

            }
        });
        webView.setWebViewListener(new QXWebView.WebViewListener() {
            @Override
            public void onPageStart() {
                Logger.debug(TAG, "onPageStarted() ");
                resetStatus();
            }

            @Override
            public void onPageLoadError() {
                refreshPage();
            }

            @Override
            public void onTitleChanged(String title) {
                updateTitle(title);
            }

            @Override
            public void onProgressChanged(int newProgress) {
                Logger.debug(TAG, "onProgressChanged() newProgress = " + newProgress);
                // Updates arriving while the WebView reports no URL neither start nor stop the
                // timer.
                if (TextUtils.isEmpty(webView.getUrl())) {
                    return;
                }
                // Reaching 100 cancels the pending timeout and refreshes at once, and any lower
                // value restarts the 5000 ms timer: progress 30 at 0 s and 60 at 2 s leave one
                // timeout due at 7 s, which progress 100 at 3 s then cancels.
                if (newProgress == 100) {
                    if (handler.hasMessages(MSG_TIMEOUT)) {
                        handler.removeMessages(MSG_TIMEOUT);
                    }
                    refreshPage();
                } else {
                    if (handler.hasMessages(MSG_TIMEOUT)) {
                        handler.removeMessages(MSG_TIMEOUT);
                    }
                    Message msg = new Message();
                    msg.what = MSG_TIMEOUT;
                    handler.sendMessageDelayed(msg, PROGRESS_TIMEOUT_MS);
                }
            }

            @Override
            public boolean shouldOverrideUrl(String url) {
                Logger.debug(TAG, "shouldOverrideUrlLoading() url = " + url);
                // Returning false lets the WebView load every requested URL itself; the call is
                // only logged.
                return false;
            }

            @Override
            public void onPageLoaded(String url) {
                Logger.debug(TAG, "onPageFinished() url = " + url);
                refreshPage();
            }

            @Override
            public void onHideNavBar() {
                // onHideNavBar hides the titlebar and onShowNavBar shows it again, regardless of
                // the visibility extra.
                titlebar.setVisibility(View.GONE);
            }

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                Logger.debug(TAG, "onReceivedDownload() url = " + url
                        + ",userAgent = " + userAgent
                        + ",contentDisposition = " + contentDisposition
                        + ",mimetype = " + mimetype
                        + ",contentLength = " + contentLength);
                // Downloads are handed to another app through ACTION_VIEW; a failure is only
                // logged and the page stays open.
                if (!TextUtils.isEmpty(url)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        Logger.error(TAG, e.getLocalizedMessage() + "；暂不支持该格式链接，url = " + url);
                    }
                }
            }

            @Override
            public void onShowNavBar() {
                titlebar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinish() {
                // This callback closes the whole activity, unlike onPageLoaded, which only
                // refreshes status.
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the WebView first, then to the base class.
        webView.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        goBackOrExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A fresh bundle is made when there is no saved state, so the flag can be written before
        // the base class receives it.
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }
        Logger.info(TAG, "onCreate");
        savedInstanceState.putBoolean("is_single_page", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_default);
        initViews();
        // Cookies are synced before parseIntent starts the first load.
        WebCookieManager.getInstance().syncAllCookies();
        parseIntent();
    }

    @Override
    protected void onDestroy() {
        // Released before the base teardown; nulling the field lets the timeout handler and
        // refreshShareStatus see that the view is gone.
        webView.releaseResources();
        webView = null;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.verbose(TAG, "onNewIntent");
        super.onNewIntent(intent);
    }

}
