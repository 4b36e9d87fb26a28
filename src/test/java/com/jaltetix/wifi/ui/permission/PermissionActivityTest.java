/*
 * Checks the permission screen: the names and on/off states of its five rows, what tapping a row
 * requests, the notifications row opening app settings, and the settings dialogs PermissionManager
 * shows for location and phone once those were denied before. States are re-read from the list
 * after onRequestPermissionsResult, so the screen must refresh its rows when a result arrives.
 */
package com.jaltetix.wifi.ui.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltetix.wifi.R;
import com.jaltetix.wifi.manager.PermissionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the given text view from the i-th row; rows are direct children of the list in display
     * order.
     */
    private static String row(ViewGroup list, int i, int id) {
        return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
    }

    /**
     * Only the first states.length rows are compared.
     */
    private static void assertStates(ViewGroup list, String... states) {
        for (int i = 0; i < states.length; i++) {
            assertEquals(states[i], row(list, i, R.id.tvPermissionItemState));
        }
    }

    @Test
    public void listsStatesAndRequestsTheDeniedOnes() {
        // Location is granted up front and notifications are enabled by default, so rows 0 and 4
        // read as on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        ViewGroup list = activity.findViewById(R.id.llPermissionList);
        String[] names = {"位置信息", "相机和存储", "存储空间", "电话", "通知"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], row(list, i, R.id.tvPermissionItemName));
        }
        assertStates(list, "已开启", "未开启", "未开启", "未开启", "已开启");

        // A row that is already on requests nothing.
        list.getChildAt(0).performClick();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // Row 3 requests only READ_PHONE_STATE under REQUEST_PHONE; granting it and delivering the
        // result flips that row to on.
        list.getChildAt(3).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PermissionManager.REQUEST_PHONE, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertStates(list, "已开启", "未开启", "未开启", "已开启", "已开启");

        // Row 1 asks for three permissions in one request; row 2 uses its own request code.
        list.getChildAt(1).performClick();
        request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PermissionManager.REQUEST_CAMERA_STORAGE, request.requestCode);
        assertEquals(3, request.requestedPermissions.length);
        list.getChildAt(2).performClick();
        assertEquals(PermissionManager.REQUEST_STORAGE, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void notificationsOffRowOpensAppSettings() {
        shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        Activity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        ViewGroup list = activity.findViewById(R.id.llPermissionList);
        // Row 4 reflects the disabled notifications and leads to the app details settings instead
        // of a permission request.
        assertEquals("未开启", row(list, 4, R.id.tvPermissionItemState));
        list.getChildAt(4).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void deniedBeforeLocationAndPhoneShowTheirOwnSettingsDialog() {
        // Marking both permissions as denied before sends the request calls below down the
        // rationale path.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        Activity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // This dialog is not checked; the latest dialog after the next call must be the location
        // one.
        PermissionManager.getInstance().showStoragePermissionDialog(activity);

        // The dialog's message names the location permission and its positive button leads to
        // settings.
        PermissionManager.getInstance().requestLocationPermissions(activity, true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("位置信息权限"));
        assertEquals("设置", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        PermissionManager.getInstance().requestPhonePermissions(activity, true);
        // The phone request shows its own dialog, naming the phone permission.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("电话权限"));
    }
}
