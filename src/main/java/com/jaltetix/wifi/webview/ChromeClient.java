/*
 * Handles browser-chrome events for the web view: it logs most callbacks and forwards progress,
 * title, geolocation prompts and file-chooser intents to a QXWebView.ChromeListener. Choosing a
 * file takes two steps. First, onShowFileChooser or an openFileChooser overload stores the page's
 * callback, and launchFileChooser hands a get-content intent to the listener. Later, the host
 * calls deliverChosenFile with the result, which goes to whichever stored callback is set.
 * onCreateWindow sends navigations from user-initiated popups into the original view.
 */
package com.jaltetix.wifi.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltetix.wifi.log.Logger;

public class ChromeClient extends WebChromeClient {
    private static final String TAG = "QXWebChromeClient";
    /**
     * Callback stored by the openFileChooser overloads; it is used only when filePathCallback is
     * null.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Callback stored by onShowFileChooser; deliverChosenFile prefers it over uploadMessage when
     * both are set.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * May be null; every forward checks it before calling.
     */
    private QXWebView.ChromeListener listener;

    public ChromeClient(QXWebView.ChromeListener listener) {
        this.listener = listener;
    }

    //打开文件选择窗口
    private void launchFileChooser(String acceptType) {
        Logger.debug(TAG, "onFileChoserOpen() acceptType = " + acceptType);
        if (TextUtils.isEmpty(acceptType)) {
            acceptType = "*/*";
        }
        // With no listener, no chooser is started, but the callback stored by the caller stays set
        // until deliverChosenFile is called.
        if (listener == null) {
            return;
        }
        // The intent is passed to the listener rather than started here, so the host decides how
        // to launch it and must call deliverChosenFile with the result.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(acceptType);
        listener.onFileChooser(i);
    }

    //文件选择成功后的回调
    public void deliverChosenFile(Uri uri) {
        Logger.debug(TAG, "onChoserFinish() uri = " + uri);
        // Neither field is cleared here, so a callback stored by an earlier request still receives
        // later results. A null uri is passed on as-is, as an array holding null for the array
        // callback.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(new Uri[]{uri});
        } else if (uploadMessage != null) {
            uploadMessage.onReceiveValue(uri);
        }
    }

    @Override
    public void onCloseWindow(WebView window) {
        Logger.debug(TAG, "onCloseWindow()");
        super.onCloseWindow(window);
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        Logger.debug(TAG, "onConsoleMessage() message = " + message + ", lineNumber = " + lineNumber + ", sourceID = " + sourceID);
        super.onConsoleMessage(message, lineNumber, sourceID);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Logger.debug(TAG, "onConsoleMessage() consoleMessage = " + consoleMessage);
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        Logger.debug(TAG, "onCreateWindow() isDialog = " + isDialog + ", isUserGesture = " + isUserGesture + ", resultMsg = " + resultMsg);
        // Dialogs, popups not started by a user gesture, and messages without a transport object
        // all fall back to the default handling.
        if (view == null || isDialog || !isUserGesture || resultMsg == null || resultMsg.obj == null) {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }
        // The new view's client sends any navigation it is asked to make back to the opener view,
        // so popup links load in place instead of in a separate window.
        WebView newWindowWebView = new WebView(view.getContext());
        newWindowWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // The transport in resultMsg.obj must receive the new view, and the message must be sent,
        // for the pending window request to complete.
        WebView.WebViewTransport wt = (WebView.WebViewTransport) resultMsg.obj;
        wt.setWebView(newWindowWebView);
        resultMsg.sendToTarget();

        return true;
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt();
        Logger.debug(TAG, "onGeolocationPermissionsHidePrompt()");
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin,
                                                   GeolocationPermissions.Callback callback) {
        Logger.debug(TAG, "onGeolocationPermissionsShowPrompt() origin = " + origin + ", callback = " + callback);
        // The listener receives the origin together with the callback used to grant or deny
        // access.
        if (listener != null) {
            listener.onGeolocationPrompt(origin, callback);
        }
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String uri, String message, JsResult result) {
        Logger.debug(TAG, "onJsBeforeUnload() url = " + uri + ", message = " + message + ", result = " + result);
        return super.onJsBeforeUnload(view, uri, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String uri, String message, JsResult result) {
        Logger.debug(TAG, "onJsConfirm() url = " + uri + ", message = " + message + ", result = " + result);
        return super.onJsConfirm(view, uri, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String uri, String message, String defaultValue, JsPromptResult result) {
        Logger.debug(TAG, "onJsPrompt() url = " + uri + ", message = " + message + ", defaultValue = " + defaultValue + ", result = " + result);
        return super.onJsPrompt(view, uri, message, defaultValue, result);
    }

    @Override
    public boolean onJsTimeout() {
        Logger.debug(TAG, "onJsTimeout()");
        return super.onJsTimeout();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // view.getUrl() is read only for the log line, but it requires view to be non-null.
        Logger.debug(TAG, "onProgressChanged() newProgress = " + newProgress + ", currenturl = " + view.getUrl());
        if (listener != null) {
            listener.onProgressUpdate(newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        Logger.debug(TAG, "onReceivedTitle() title = " + title);
        if (listener != null) {
            listener.onTitleReceived(title);
        }
        super.onReceivedTitle(view, title);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        Logger.debug(TAG, "onShowFileChooser()");
        // Stored before launching so that deliverChosenFile can reach it. Returning true tells
        // WebView that this client will invoke the callback.
        this.filePathCallback = filePathCallback;
        String[] acceptTypes = fileChooserParams != null ? fileChooserParams.getAcceptTypes() : null;
        String acceptType = (acceptTypes != null && acceptTypes.length > 0 && !TextUtils.isEmpty(acceptTypes[0])) ? acceptTypes[0] : "*/*";
        launchFileChooser(acceptType);
        return true;
    }

    /**
     * Single-argument form; it always requests images.
     */
    public void openFileChooser(ValueCallback uploadMsg) {
        Logger.debug(TAG, "openFileChooser() uploadMsg = " + uploadMsg);
        this.uploadMessage = uploadMsg;
        launchFileChooser("image/*");
    }

    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        Logger.debug(TAG, "openFileChooser() uploadMsg = " + uploadMsg + ",acceptType = " + acceptType);
        this.uploadMessage = uploadMsg;
        launchFileChooser(acceptType);
    }

    /**
     * capture is only logged and does not affect the intent.
     */
    public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
        Logger.debug(TAG, "openFileChooser() uploadMsg = " + uploadMsg + ",acceptType = " + acceptType + ",capture = " + capture);
        this.uploadMessage = uploadMsg;
        launchFileChooser(acceptType);
    }

}
