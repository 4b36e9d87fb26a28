/*
 * Logs page-loading callbacks and forwards page start, page finish, load errors and URL-override
 * decisions to a QXWebView.ChromeListener; other callbacks keep the default WebViewClient
 * behavior. Both network errors and SSL errors reach the listener as the same page-load error
 * signal, with no details. SSL errors always cancel the load.
 */
package com.jaltetix.wifi.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltetix.wifi.log.Logger;

public class WebClient extends WebViewClient {

	/**
	 * The listener may be null. Each forward checks it, and shouldOverrideUrlLoading falls back to
	 * the default handling without it.
	 */
	public WebClient(QXWebView.ChromeListener listener){
		this.listener = listener;
	}
	
	private static final String TAG = "QXWebViewClient";
	private QXWebView.ChromeListener listener;
	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		Logger.debug(TAG, "doUpdateVisitedHistory() url = " + url + ", isReload = " + isReload);
		super.doUpdateVisitedHistory(view, url, isReload);
	}

	@Override
	public void onFormResubmission(WebView view, Message dontResend, Message resend) {
		Logger.debug(TAG, "onFormResubmission() dontResend = " + dontResend + ", resend = " + resend);
		super.onFormResubmission(view, dontResend, resend);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		Logger.debug(TAG, "onLoadResource() url = " + url);
		super.onLoadResource(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Logger.debug(TAG, "onPageFinished() url = " + url);
		// The listener is told only after the default handling has run, and receives the finished
		// URL.
		super.onPageFinished(view, url);
		if(listener != null) {
			listener.onPageLoadComplete(url);
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Logged at info level, unlike the other callbacks here.
		Logger.info(TAG, "onPageStarted url = " + url + ",favicon = " + favicon);
		super.onPageStarted(view, url, favicon);
		if(listener != null) {
			listener.onPageStarted();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
		Logger.debug(TAG, "onReceivedClientCertRequest() request = " + (request != null ? request.toString() : "is null"));
		super.onReceivedClientCertRequest(view, request);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
								String description, String failingUrl) {
		// The superclass method is not called here. The listener gets only a signal, without the
		// error code or failing URL.
		Logger.debug(TAG, "onReceivedError() errorCode = " + errorCode + ", description = " + description + ", failingUrl = " + failingUrl);
		if(listener != null) {
			listener.onPageLoadError();
		}
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, 
			String host, String realm) {
		Logger.debug(TAG, "onReceivedHttpAuthRequest() host = " + host + ", realm = " + realm);
		super.onReceivedHttpAuthRequest(view, handler, host, realm);
	}

	@Override
	public void onReceivedLoginRequest(WebView view, String realm, 
			String account, String args) {
		Logger.debug(TAG, "onReceivedLoginRequest() realm = " + realm + ", account = " + account + ", args = " + args);
		super.onReceivedLoginRequest(view, realm, account, args);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		Logger.debug(TAG, "onReceivedSslError() error = " + error);
		if(listener != null) {
			listener.onPageLoadError();
		}
		// Called whether or not a listener exists, so a page with a certificate error never
		// continues loading.
		handler.cancel();
	}

	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
		Logger.debug(TAG, "onScaleChanged() oldScale = " + oldScale + ", newScale = " + newScale);
		super.onScaleChanged(view, oldScale, newScale);
	}

	@Override
	public void onTooManyRedirects(WebView view, Message cancelMsg, 
			Message continueMsg) {
		Logger.debug(TAG, "onTooManyRedirects() cancelMsg = " + cancelMsg + ", continueMsg = " + continueMsg);
		super.onTooManyRedirects(view, cancelMsg, continueMsg);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view,
			WebResourceRequest request) {
		// Only the URL is logged; returning the superclass result lets WebView fetch the resource
		// normally.
		Logger.debug(TAG, "shouldInterceptRequest() request = " + (request!=null?request.getUrl():"is null "));
		return super.shouldInterceptRequest(view, request);
	}

	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		Logger.debug(TAG, "shouldOverrideKeyEvent() event = " + (event != null ? event.getAction() : "is null"));
		return super.shouldOverrideKeyEvent(view, event);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logger.debug(TAG, "shouldOverrideUrlLoading() url = " + url);
		// When a listener exists, its answer decides: true stops WebView from loading the URL, and
		// false lets it load.
		if (listener != null) {
			return listener.shouldOverrideUrlString(url);
		} else {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view,
			String url) {
		// String form of the interception hook; like the request form, it only logs.
		Logger.debug(TAG, "shouldInterceptRequest() url = " + url);
		return super.shouldInterceptRequest(view, url);
	}

	
}
