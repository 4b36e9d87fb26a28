/*
 * Checks the user tab of HomeActivity: its privacy and about rows, and the prompt asking to turn
 * on notifications. startOnUserTab fakes Wi-Fi, builds the activity, selects tab 1, then discards
 * activities launched during startup, so later checks see only the test's own clicks. The
 * notification test expects one prompt per activity instance, not one on every return to the tab.
 */
package com.jaltetix.wifi.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.jaltetix.wifi.PrivacyLinks;
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.TestDevice;
import com.jaltetix.wifi.ui.QXWebViewActivity;
import com.jaltetix.wifi.ui.setting.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserTabFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Activity startOnUserTab() throws Exception {
        TestDevice.connectWifi(app, "QX-Home", 1);
        Activity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // selectTab also idles the looper, so the user tab's views and any dialog it shows exist
        // when this returns.
        selectTab(activity, 1);
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drops the start's permission request
        }
        return activity;
    }

    private static void selectTab(Activity activity, int index) {
        ((TabLayout) activity.findViewById(R.id.tablayoutHomeContent)).getTabAt(index).view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void privacyAndAboutRowsOpenTheirScreens() throws Exception {
        Activity activity = startOnUserTab();
        // Notifications are enabled by default here, so the user tab shows no prompt.
        assertNull(ShadowDialog.getLatestDialog());
        activity.findViewById(R.id.llUserTabPrivacy).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(QXWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(PrivacyLinks.privacyUrl, web.getStringExtra(QXWebViewActivity.EXTRA_URL_KEY));
        assertEquals("用户隐私协议", web.getStringExtra(QXWebViewActivity.EXTRA_TITLE_KEY));
        activity.findViewById(R.id.llUserTabAbout).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationPromptShowsOnceAndItsButtonsWork() throws Exception {
        // With notifications disabled, the tab raises the prompt as soon as it is shown.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        Activity activity = startOnUserTab();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("打开通知提醒", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("暂不", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The negative button closes the dialog; leaving the tab and returning shows no second
        // prompt, so the count of shown dialogs stays at 1.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        selectTab(activity, 0);
        selectTab(activity, 1);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // A fresh activity prompts again; shown dialogs are counted across both activities, hence
        // 2 at the end.
        activity = startOnUserTab();
        Dialog second = ShadowDialog.getLatestDialog();
        ((AlertDialog) second).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isShowing());
        // The positive button opens this app's details page in system settings, addressed by a
        // package: uri built from the package name.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
