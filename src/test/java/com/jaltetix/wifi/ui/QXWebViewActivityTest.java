/*
 * Drives QXWebViewActivity through Robolectric. open builds the activity from an Intent carrying a
 * URL or data extra and an optional title, and the tests then reach into the WebView's shadow to
 * fire WebViewClient and WebChromeClient callbacks by hand. The tests cover title handling, a
 * confirmation before leaving an HTML-data page, finishing when there is nothing to load, and
 * handing non-web schemes to ACTION_VIEW. They also cover history with the close button, cookie
 * sync from the logged-in user, link routing, geolocation and file-chooser prompts, and debug-only
 * WebView settings. Dialog buttons are clicked through ShadowAlertDialog, and the main looper is
 * idled wherever a click's effect is posted rather than immediate.
 */
package com.jaltetix.wifi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jaltetix.wifi.R;
import com.jaltetix.wifi.TestDevice;
import com.jaltetix.wifi.bean.UserInfoEntity;
import com.jaltetix.wifi.manager.DbManager;
import com.jaltetix.wifi.manager.DeviceInfoManager;
import com.jaltetix.wifi.ui.setting.AboutActivity;
import com.jaltetix.wifi.webview.QXWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QXWebViewActivityTest {

    /**
     * Either extra may be absent: a null key adds no page extra and a null title adds no title.
     * The activity is fully set up and the main looper drained before it is returned, so loads
     * made during creation are already recorded.
     */
    private static QXWebViewActivity open(String key, String value, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QXWebViewActivity.class);
        if (key != null) {
            intent.putExtra(key, value);
        }
        if (title != null) {
            intent.putExtra(QXWebViewActivity.EXTRA_TITLE_KEY, title);
        }
        QXWebViewActivity activity = Robolectric.buildActivity(QXWebViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ShadowWebView web(Activity activity) {
        // ShadowWebView records loads, history and the clients the activity installed, and the
        // tests call those clients directly.
        return shadowOf((QXWebView) activity.findViewById(R.id.webView));
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tvWebViewTitle)).getText().toString();
    }

    @Test
    public void urlExtraLoadsUnderItsTitleAndPageTitleFillsAnEmptyBar() {
        // An explicit title extra wins, so a page title received afterwards leaves the bar
        // unchanged.
        QXWebViewActivity activity = open(QXWebViewActivity.EXTRA_URL_KEY, "http://127.0.0.1/help", "帮助");
        assertEquals("http://127.0.0.1/help", web(activity).getLastLoadedUrl());
        assertEquals("帮助", title(activity));
        WebChromeClient chrome = web(activity).getWebChromeClient();
        chrome.onReceivedTitle((QXWebView) activity.findViewById(R.id.webView), "页面标题");
        assertEquals("帮助", title(activity));

        QXWebViewActivity untitled = open(QXWebViewActivity.EXTRA_URL_KEY, "https://127.0.0.1/a", null);
        QXWebView view = untitled.findViewById(R.id.webView);
        // Without a title extra, a received title equal to the page URL is ignored and the bar
        // stays empty, while a real page title then fills it.
        web(untitled).getWebChromeClient().onReceivedTitle(view, "https://127.0.0.1/a");
        assertEquals("", title(untitled));
        web(untitled).getWebChromeClient().onReceivedTitle(view, "页面标题");
        assertEquals("页面标题", title(untitled));
    }

    @Test
    public void dataExtraLoadsHtmlAndBackAsksBeforeLeaving() {
        // HTML in the data extra is loaded through loadDataWithBaseURL rather than as a URL.
        QXWebViewActivity activity = open(QXWebViewActivity.EXTRA_DATA_KEY, "<p>支付</p>", null);
        assertEquals("<p>支付</p>", web(activity).getLastLoadDataWithBaseURL().data);
        // On a data page, back opens a confirmation dialog instead of leaving. Only the positive
        // button finishes the activity, and only once the looper has run.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出支付?未完成退出,支付将会被取消!", shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noPageFinishesWithToastAndOtherSchemesGoToActionView() {
        // With neither extra, the activity finishes during setup and shows a toast.
        assertTrue(open(null, null, null).isFinishing());
        assertEquals("url为空", TestDevice.lastToast());

        // A URL whose scheme is not a web scheme goes out as an ACTION_VIEW intent carrying the
        // same data string.
        QXWebViewActivity handled = open(QXWebViewActivity.EXTRA_URL_KEY, "weixin://pay?id=1", null);
        Intent view = shadowOf(handled).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("weixin://pay?id=1", view.getDataString());

        // checkActivities(true) makes startActivity throw when nothing resolves the intent. In
        // that case the screen finishes instead of staying open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        QXWebViewActivity unhandled = open(QXWebViewActivity.EXTRA_URL_KEY, "weixin://pay?id=1", null);
        assertTrue(unhandled.isFinishing());
    }

    @Test
    public void closeShowsWhileHistoryGoesBackAndBackWalksIt() {
        QXWebViewActivity activity = open(QXWebViewActivity.EXTRA_URL_KEY, "http://127.0.0.1/one", null);
        QXWebView view = activity.findViewById(R.id.webView);
        View close = activity.findViewById(R.id.imgWebViewTitleClose);
        // History is pushed by hand on the shadow. The close button's visibility follows
        // onPageFinished: it is hidden with one entry and shown once there are two.
        web(activity).pushEntryToHistory("http://127.0.0.1/one");
        web(activity).getWebViewClient().onPageFinished(view, "http://127.0.0.1/one");
        assertEquals(View.GONE, close.getVisibility());
        web(activity).pushEntryToHistory("http://127.0.0.1/two");
        web(activity).getWebViewClient().onPageFinished(view, "http://127.0.0.1/two");
        assertEquals(View.VISIBLE, close.getVisibility());

        // With history to go back to, back steps the WebView back once and keeps the activity.
        // Clicking the toolbar's navigation ImageButton, found by type, then finishes it.
        activity.onBackPressed();
        assertEquals(1, web(activity).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        Toolbar toolbar = activity.findViewById(R.id.toolbarWebViewTitle);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openingSyncsTheAppCookies() {
        // The logged-in user's token must reach the cookies along with the version, channel and
        // device id when the screen opens. The finally block logs out so that later tests start
        // anonymous.
        UserInfoEntity user = new UserInfoEntity();
        user.setToken("tk-7");
        user.setMobile("13800000000");
        DbManager.getInstance().saveOrUpdateLoginUserInfo(user);
        try {
            open(QXWebViewActivity.EXTRA_URL_KEY, "http://127.0.0.1/c", null);
            // getCookie may return null, and String.valueOf turns that into the text null, so the
            // contains checks fail with the cookie string as their message.
            String cookies = String.valueOf(CookieManager.getInstance().getCookie(".app.example"));
            assertTrue(cookies, cookies.contains("x-v=1.0.0"));
            assertTrue(cookies, cookies.contains("x-cl=official"));
            assertTrue(cookies, cookies.contains("x-did=" + DeviceInfoManager.getInstance().getUuid()));
            assertTrue(cookies, cookies.contains("x-token=tk-7"));
            // getCookie returns name=value pairs only, so Domain= or Path= in the result would
            // mean an attribute had been stored inside a cookie value.
            assertFalse(cookies, cookies.contains("Domain=") || cookies.contains("Path="));
        } finally {
            DbManager.getInstance().onLogout();
        }
    }

    @Test
    public void qxwifiLinksGoToTheRouterWebLinksLoadOthersGoToActionView() {
        QXWebViewActivity activity = open(QXWebViewActivity.EXTRA_URL_KEY, "http://127.0.0.1/links", null);
        QXWebView view = activity.findViewById(R.id.webView);
        // shouldOverrideUrlLoading returns true for links the activity handles itself: qxwifi
        // links start the matching screen (here AboutActivity for /about), and other non-web
        // schemes go out as ACTION_VIEW. An http link returns false, so the WebView loads it and
        // no activity starts.
        assertTrue(web(activity).getWebViewClient().shouldOverrideUrlLoading(view, "qxwifi:///about"));
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(web(activity).getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1/next"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(web(activity).getWebViewClient().shouldOverrideUrlLoading(view, "tel:10086"));
        assertEquals("tel:10086", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void locationRequestAsksTheUserFirst() {
        QXWebViewActivity activity = open(QXWebViewActivity.EXTRA_URL_KEY, "http://127.0.0.1/map", null);
        List<String> answers = new ArrayList<>();
        // Each answer is recorded as origin=allow, so the list's order shows which dialog gave
        // which reply.
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(origin + "=" + allow);
        WebChromeClient chrome = web(activity).getWebChromeClient();
        chrome.onGeolocationPermissionsShowPrompt("http://127.0.0.1", callback);
        // Nothing is answered until the user picks a button in the dialog.
        assertTrue(answers.toString(), answers.isEmpty());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        chrome.onGeolocationPermissionsShowPrompt("http://127.0.0.1", callback);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The negative button answers false and the positive button true. Idling lets a posted
        // answer be recorded before the list is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("http://127.0.0.1=false", "http://127.0.0.1=true"), answers);
    }

    /** Notes what the web screen sets for WebView debugging. */
    @Implements(WebView.class)
    public static class DebuggingShadowWebView extends ShadowWebView {
        /**
         * Boxed so that null can mean setWebContentsDebuggingEnabled was never called. The test
         * resets it before opening the screen.
         */
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    @Test
    @Config(shadows = DebuggingShadowWebView.class)
    public void releaseBuildAllowsNoDebuggingNorMixedContent() {
        // Cleared so that a value left by an earlier run cannot satisfy the FALSE check.
        DebuggingShadowWebView.debugging = null;
        QXWebViewActivity activity = open(QXWebViewActivity.EXTRA_URL_KEY, "https://127.0.0.1/safe", null);
        // Without FLAG_DEBUGGABLE, the screen explicitly turns content debugging off and forbids
        // mixed content.
        assertEquals(Boolean.FALSE, DebuggingShadowWebView.debugging);
        WebSettings settings = ((QXWebView) activity.findViewById(R.id.webView)).getSettings();
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        // Setting the flag on the application's ApplicationInfo makes the next opened screen act
        // as a debuggable build. The finally block clears the flag again for later tests.
        info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        try {
            open(QXWebViewActivity.EXTRA_URL_KEY, "https://127.0.0.1/safe", null);
            assertEquals(Boolean.TRUE, DebuggingShadowWebView.debugging);
        } finally {
            info.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        }
    }

    @Test
    public void fileInputOffersCameraOrPickerAndAnswersThePage() {
        QXWebViewActivity activity = open(QXWebViewActivity.EXTRA_URL_KEY, "http://127.0.0.1/upload", null);
        QXWebView view = activity.findViewById(R.id.webView);
        final Uri[][] answer = new Uri[1][];
        WebChromeClient chrome = web(activity).getWebChromeClient();
        // Opening the file chooser first shows a two-item dialog with the camera item before the
        // picker item. The null FileChooserParams is passed as it stands.
        chrome.onShowFileChooser(view, value -> answer[0] = value, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("拍照", shadowOf(dialog).getItems()[0].toString());
        assertEquals("选择", shadowOf(dialog).getItems()[1].toString());
        // Choosing the picker starts a chooser for result whose EXTRA_INTENT wraps an
        // ACTION_GET_CONTENT request.
        shadowOf(dialog).clickOnItem(1);
        Intent chooser = shadowOf(activity).peekNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/7");
        // A RESULT_OK result with a data Uri passes that Uri back to the page's callback as the
        // single element of its array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, answer[0][0]);

        answer[0] = null;
        chrome.onShowFileChooser(view, value -> answer[0] = value, null);
        // Cancelling the dialog still answers the page, with a one-element array holding
        // Uri.EMPTY, so the callback is not left pending.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.EMPTY, answer[0][0]);
    }
}
