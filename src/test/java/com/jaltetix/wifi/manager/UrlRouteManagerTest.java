package com.jaltetix.wifi.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import com.jaltetix.wifi.QXCoreService;
import com.jaltetix.wifi.TestDevice;
import com.jaltetix.wifi.ui.QXWebViewActivity;
import com.jaltetix.wifi.ui.home.HomeActivity;
import com.jaltetix.wifi.ui.setting.AboutActivity;
import com.jaltetix.wifi.widget.CustomAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class UrlRouteManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Drains the started-activity queue, so that route sees only the intent the route itself
     * caused.
     */
    private Activity top() {
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the screen itself started
        }
        return activity;
    }

    private Intent route(Activity from, String url) {
        UrlRouteManager.openUrl(from, url);
        // Idling lets work that openUrl posted to the main looper run before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the route started no activity.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Dialog and toast routes take their options as URL-encoded Base64 JSON in the param query
     * value. NO_WRAP keeps the encoded text on one line.
     */
    private static String param(String json) {
        return Uri.encode(Base64.encodeToString(json.getBytes(), Base64.NO_WRAP));
    }

    /** Runs the service intent that a route started, as the system would. */
    private QXCoreService runService() {
        Intent started = shadowOf(app).getNextStartedService();
        // create followed by startCommand(0, 1) runs onCreate and then onStartCommand with the
        // route's intent, which is where the service does its work.
        return Robolectric.buildService(QXCoreService.class, started).create().startCommand(0, 1).get();
    }

    @Test
    public void routesOpenTheirScreens() {
        Activity from = top();
        assertEquals(AboutActivity.class.getName(), route(from, "qxwifi:///about").getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), route(from, "qxwifi:///home").getComponent().getClassName());
        // Both query values are URI-encoded, so the title's characters and the inner URL's own
        // query survive and come back decoded as extras.
        Intent web = route(from, "qxwifi:///web?title=" + Uri.encode("帮助") + "&url=" + Uri.encode("http://127.0.0.1/h?a=1"));
        assertEquals(QXWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("帮助", web.getStringExtra(QXWebViewActivity.EXTRA_TITLE_KEY));
        assertEquals("http://127.0.0.1/h?a=1", web.getStringExtra(QXWebViewActivity.EXTRA_URL_KEY));
        // https and file URLs open the web screen directly, with the URL unchanged as its extra.
        // ftp is not handled and starts nothing.
        for (String url : new String[]{"https://127.0.0.1/s", "file:///android_asset/x.html"}) {
            assertEquals(url, route(from, url).getStringExtra(QXWebViewActivity.EXTRA_URL_KEY));
        }
        assertNull(route(from, "ftp://127.0.0.1/f"));

        // An unknown qxwifi path ends on AboutActivity and shows a toast that quotes the link.
        assertEquals(AboutActivity.class.getName(), route(from, "qxwifi:///nowhere").getComponent().getClassName());
        assertEquals("不支持的链接,请升级最新版本[qxwifi:///nowhere]", TestDevice.lastToast());
    }

    @Test
    public void dialogRouteShowsOverlayDialogWhoseButtonOpensItsUrl() {
        Activity from = top();
        String json = "{\"title\":\"升级\",\"message\":\"有新版本\",\"cancelable\":\"0\","
                + "\"positiveButton\":{\"title\":\"查看\",\"url\":\"qxwifi:///about\"},\"negativeButton\":{\"title\":\"取消\"}}";
        // Without overlay permission, the dialog route sends the user to the system overlay
        // settings instead and starts no service.
        ShadowSettings.setCanDrawOverlays(false);
        Intent settings = route(from, "qxwifi:///dialog?param=" + param(json));
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", settings.getAction());
        assertNull(shadowOf(app).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        // With permission granted, no activity starts; the dialog is shown from the service
        // instead.
        assertNull(route(from, "qxwifi:///dialog?param=" + param(json)));
        runService();
        CustomAlertDialog dialog = (CustomAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("升级", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("有新版本", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // cancelable "0" in the JSON yields a dialog that cannot be cancelled.
        assertEquals(false, shadowOf(dialog).isCancelable());
        // The positive button sends its url through the same router, which opens AboutActivity,
        // and the button also dismisses the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AboutActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void shareAndToastRoutesReachTheService() {
        Activity from = top();
        // The service handles share by wrapping a send intent in a chooser. The text joins title,
        // description and link with newlines.
        route(from, "qxwifi:///share?title=" + Uri.encode("好用的WiFi") + "&desc=" + Uri.encode("快来试试")
                + "&url=" + Uri.encode("http://127.0.0.1/d"));
        runService();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("好用的WiFi", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("好用的WiFi\n快来试试\nhttp://127.0.0.1/d", send.getStringExtra(Intent.EXTRA_TEXT));

        // The toast route's message comes from the Base64 JSON param.
        route(from, "qxwifi:///toast?param=" + param("{\"message\":\"已复制\"}"));
        runService();
        assertEquals("已复制", TestDevice.lastToast());
    }

    @Test
    public void qqGroupRouteStartsQqOnlyWhenInstalled() {
        Activity from = top();
        // The androidkey value becomes the k parameter inside the encoded url query of the
        // launched URI, so it appears percent-encoded at the very end.
        Intent qq = route(from, "qxwifi:///service/qqqun?androidkey=K42");
        assertTrue(qq.getDataString(), qq.getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
        assertTrue(qq.getDataString(), qq.getDataString().endsWith("%26k%3DK42"));

        // checkActivities(true) makes the shadow refuse intents that no installed activity
        // resolves, so without the target app the route starts nothing.
        shadowOf(app).checkActivities(true);
        assertNull(route(from, "qxwifi:///service/qqqun?androidkey=K42"));
    }
}
