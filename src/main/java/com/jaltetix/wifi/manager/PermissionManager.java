/*
 * Checks and requests groups of Android runtime permissions (location, camera with storage,
 * storage alone, phone) for an activity. Each request method first loads its group's dialog texts
 * into shared fields. findDeniedPermissions then drops granted permissions, may show a warning
 * dialog whose positive button opens the app's settings page, and returns the rest. The request
 * method passes that rest to ActivityCompat.requestPermissions with a group-specific request code,
 * which the activity's result callback receives. Below Android M every check method returns true,
 * since permissions are granted at install time there.
 */
package com.jaltetix.wifi.manager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.jaltetix.wifi.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 权限管理
 */
public class PermissionManager {
    /**
     * Created on the first getInstance call; the dialog text fields live on this one instance and
     * are shared by every caller.
     */
    private static PermissionManager instance;
    /**
     * These texts hold whatever init*DialogTexts set last. Each request path sets its own before
     * the lookup, since its warning dialog shows them.
     */
    private String dialogMessage;
    private String dialogTitle;
    private String negativeText;
    private String positiveText;
    /**
     * Request codes handed to requestPermissions so the activity's result callback can tell which
     * group answered.
     */
    public static final int REQUEST_GLOBAL = 1001;
    public static final int REQUEST_LOCATION = 1002;
    public static final int REQUEST_CAMERA_STORAGE = 1003;
    public static final int REQUEST_PHONE = 1004;
    public static final int REQUEST_READ_SETTINGS = 1005;
    public static final int REQUEST_STORAGE = 1006;
    /**
     * Permission groups; request methods pass them as fixed-size lists and check methods walk them
     * in this order.
     */
    private String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Camera plus both storage permissions; the global check and request combine this with the
     * location array.
     */
    private String[] cameraStoragePermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private String[] phonePermissions = {
            Manifest.permission.READ_PHONE_STATE
    };

    private String logTag = "QXCheckPermissionManager";

    private PermissionManager() {
    }

    /**
     * Returns the permissions still to request, with granted ones dropped. When
     * needShowRequestDialog is false, a permission needing a rationale is requested anyway. The
     * list is never null and is empty when all are granted. A permission whose check throws is
     * logged and left out of both the list and the dialog decision.
     */
    private List<String> findDeniedPermissions(Activity activity, List<String> permissions, boolean needShowRequestDialog) {
        Logger.debug(this.logTag, "findDeniedPermissions permissions = " + permissions.toString());
        boolean needShowDialog = false;
        ArrayList needRequestPermissionList = new ArrayList();
        Iterator<String> iterator = permissions.iterator();
        while (iterator.hasNext()) {
            String permission = iterator.next();
            Logger.debug(this.logTag, "findDeniedPermissions permission = " + permission.toString());
            try {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    Logger.debug(this.logTag, "findDeniedPermissions 未授权 ");
                    // permissions that need a rationale are not requested again; the settings dialog is shown instead
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) && needShowRequestDialog) {
                        needShowDialog = true;
                    } else {
                        needRequestPermissionList.add(permission);
                    }
                } else {
                    Logger.debug(this.logTag, "findDeniedPermissions 已授权");
                }
            } catch (Exception e) {
                Logger.error(this.logTag, "findDeniedPermissions() e = " + e.getMessage());
            }
        }
        // The dialog is shown at most once per call, with whatever texts the caller's init method
        // set, and the list is returned either way. Example: a global request with the dialog
        // allowed, fine location denied with a rationale, camera denied without one and the rest
        // granted gives the list [CAMERA]. The dialog is shown, and the camera request still goes
        // out.
        if (needShowDialog)
            showPermissionWarningDialog(activity, this.dialogTitle, this.dialogMessage, this.positiveText, this.negativeText);
        Logger.debug(this.logTag, "findDeniedPermissions needRequestPermissionList = " + needRequestPermissionList.toString());
        return needRequestPermissionList;
    }

    public static PermissionManager getInstance() {
        if (instance == null)
            instance = new PermissionManager();
        return instance;
    }

    /**
     * Every init method sets the same title and button texts and differs only in the message; each
     * one overwrites whatever the previous call set.
     */
    private void initCameraDialogTexts() {
        this.dialogTitle = "温馨提示";
        this.dialogMessage = "请点击设置，进入权限管理，开启相机权限，即可添加图片";
        this.positiveText = "设置";
        this.negativeText = "取消";
    }

    private void initStorageDialogTexts() {
        this.dialogTitle = "温馨提示";
        this.dialogMessage = "请点击设置，进入权限管理，开启读写手机存储权限，即可保存图片";
        this.positiveText = "设置";
        this.negativeText = "取消";
    }

    private void initLocationDialogTexts() {
        this.dialogTitle = "温馨提示";
        this.dialogMessage = "请点击设置，进入权限管理，开启位置信息权限，即可查看附近的WiFi";
        this.positiveText = "设置";
        this.negativeText = "取消";
    }

    private void initPhoneDialogTexts() {
        this.dialogTitle = "温馨提示";
        this.dialogMessage = "请点击设置，进入权限管理，开启电话权限，即可获取运营商信息";
        this.positiveText = "设置";
        this.negativeText = "取消";
    }

    private void initGlobalDialogTexts() {
        this.dialogTitle = "温馨提示";
        this.dialogMessage = "请点击设置，进入权限管理，开启位置信息、相机和存储权限";
        this.positiveText = "设置";
        this.negativeText = "取消";
    }

    /**
     * The positive button dismisses the dialog and opens the app details settings; the negative
     * button only dismisses it.
     */
    private void showPermissionWarningDialog(final Activity activity, String title, String message, String positiveText, String negativeText) {
        Logger.debug(this.logTag, "showPermissionWaringDialog() ");
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PermissionManager.this.openAppSettings(activity);
            }
        }).setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        // Nothing is shown when the activity is already finishing.
        if (!(activity.isFinishing()) && !(dialog.isShowing())) {
            dialog.show();
        }
    }

    /**
     * Returns false at the first permission not granted. If a check throws, the loop ends, the
     * exception is only logged and the method returns true.
     */
    public boolean isCameraStoragePermissionsGranted(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        try {
            String[] permissions = this.cameraStoragePermissions;
            int i;
            int count = permissions.length;
            for (i = 0; i < count; i++) {
                String permission = permissions[i];
                Logger.debug(this.logTag, "isCameraStoragePermissions permission = " + permission.toString());
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        } catch (Exception e) {
            Logger.error(this.logTag, "isCameraStoragePermissions() e = " + e.getMessage());
        }
        return true;
    }

    /**
     * Reads the system's app-wide notification switch, which is not a runtime permission, so it is
     * checked on every API level.
     */
    public boolean isNotificationEnabled(Context context) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        if (notificationManagerCompat != null) {
            return notificationManagerCompat.areNotificationsEnabled();
        }
        return false;
    }

    public boolean isGlobalPermissionsGranted(Activity activity) {
        // The non-short-circuit & runs both checks even when location already fails; the result is
        // true only when both return true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? true : (isLocationPermissionsGranted(activity) & isCameraStoragePermissionsGranted(activity));
    }

    /**
     * Uses the same rules as the camera-storage check for the two location permissions: false at
     * the first one not granted, true below M or when a check throws.
     */
    public boolean isLocationPermissionsGranted(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        try {
            String[] permissions = this.locationPermissions;
            int i;
            int count = permissions.length;
            for (i = 0; i < count; i++) {
                String permission = permissions[i];
                Logger.debug(this.logTag, "isLocationPermissionsOK permission = " + permission.toString());
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        } catch (Exception e) {
            Logger.error(this.logTag, "isLocationPermissionsOK() e = " + e.getMessage());
        }
        return true;
    }

    /**
     * Checks only READ_PHONE_STATE, with the same rules as the other check methods.
     */
    public boolean isPhonePermissionsGranted(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        try {
            String[] permissions = this.phonePermissions;
            int i;
            int count = permissions.length;
            for (i = 0; i < count; i++) {
                String permission = permissions[i];
                Logger.debug(this.logTag, "isPhonePermissions permission = " + permission.toString());
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        } catch (Exception e) {
            Logger.error(this.logTag, "isPhonePermissions() e = " + e.getMessage());
        }
        return true;
    }

    /**
     * Covers read and write external storage; true below M, when both are granted, or when a check
     * throws.
     */
    public boolean isStoragePermissionsGranted(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        try {
            String[] permissions = this.storagePermissions;
            int i;
            int count = permissions.length;
            for (i = 0; i < count; i++) {
                String permission = permissions[i];
                Logger.debug(this.logTag, "isStoragePermissions permission = " + permission.toString());
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        } catch (Exception e) {
            Logger.error(this.logTag, "isStoragePermissions() e = " + e.getMessage());
        }
        return true;
    }

    /**
     * The camera dialog texts are set first because findDeniedPermissions may show the warning
     * dialog with them. Nothing is requested when all three permissions are already granted.
     */
    public void requestCameraStoragePermissions(Activity activity, boolean needShowRequestDialog) {
        initCameraDialogTexts();
        List<String> cameraStoragePermissionList = findDeniedPermissions(activity, Arrays.asList(this.cameraStoragePermissions), needShowRequestDialog);
        Logger.debug(this.logTag, "requestCameraStoragePermissions cameraStoragePermissionList = " + (cameraStoragePermissionList == null ? "" : cameraStoragePermissionList.toString()));
        // A request goes out only when something is left, so a group whose denied members all went
        // to the dialog also triggers no system prompt.
        if ((cameraStoragePermissionList != null) && (cameraStoragePermissionList.size() > 0))
            ActivityCompat.requestPermissions(activity, cameraStoragePermissionList.toArray(new String[cameraStoragePermissionList.size()]), REQUEST_CAMERA_STORAGE);
    }

    /**
     * Location and camera-storage go into one request under REQUEST_GLOBAL, so a single result
     * covers all five permissions.
     */
    public void requestGlobalPermissions(Activity activity, boolean needShowRequestDialog) {
        initGlobalDialogTexts();
        List<String> list = new ArrayList<>();
        // Location comes first, then camera and storage; the two arrays share no entry, so the
        // combined list holds five distinct permissions.
        list.addAll(Arrays.asList(this.locationPermissions));
        list.addAll(Arrays.asList(this.cameraStoragePermissions));
        List<String> needRequestPermissionList = findDeniedPermissions(activity, list, needShowRequestDialog);
        Logger.debug(this.logTag, "requestGlobalPermissions list = " + (needRequestPermissionList == null ? "" : needRequestPermissionList.toString()));
        if ((needRequestPermissionList != null) && (needRequestPermissionList.size() > 0))
            ActivityCompat.requestPermissions(activity, needRequestPermissionList.toArray(new String[needRequestPermissionList.size()]), REQUEST_GLOBAL);
    }

    /**
     * Requests only the denied location permissions under REQUEST_LOCATION.
     */
    public void requestLocationPermissions(Activity activity, boolean needShowRequestDialog) {
        initLocationDialogTexts();
        List<String> needRequestPermissionList = findDeniedPermissions(activity, Arrays.asList(this.locationPermissions), needShowRequestDialog);
        if ((needRequestPermissionList != null) && (needRequestPermissionList.size() > 0))
            ActivityCompat.requestPermissions(activity, needRequestPermissionList.toArray(new String[needRequestPermissionList.size()]), REQUEST_LOCATION);
    }

    /**
     * Follows the same path as the camera-storage request, using the phone texts and
     * REQUEST_PHONE; the list holds at most one permission.
     */
    public void requestPhonePermissions(Activity activity, boolean needShowRequestDialog) {
        initPhoneDialogTexts();
        List<String> phonePermissionList = findDeniedPermissions(activity, Arrays.asList(this.phonePermissions), needShowRequestDialog);
        Logger.debug(this.logTag, "requestPhonePermissions phonePermissionList = " + (phonePermissionList == null ? "" : phonePermissionList.toString()));
        if ((phonePermissionList != null) && (phonePermissionList.size() > 0))
            ActivityCompat.requestPermissions(activity, phonePermissionList.toArray(new String[phonePermissionList.size()]), REQUEST_PHONE);
    }

    /**
     * Same path for read and write storage under REQUEST_STORAGE, with the storage texts used if
     * the dialog appears.
     */
    public void requestStoragePermissions(Activity activity, boolean needShowRequestDialog) {
        initStorageDialogTexts();
        List<String> storagePermissionList = findDeniedPermissions(activity, Arrays.asList(this.storagePermissions), needShowRequestDialog);
        Logger.debug(this.logTag, "requestStoragePermissions storagePermissionList = " + (storagePermissionList == null ? "" : storagePermissionList.toString()));
        if ((storagePermissionList != null) && (storagePermissionList.size() > 0))
            ActivityCompat.requestPermissions(activity, storagePermissionList.toArray(new String[storagePermissionList.size()]), REQUEST_STORAGE);
    }

    /**
     * Shows the camera dialog without checking whether the permission is granted, and leaves the
     * camera texts in the shared fields.
     */
    public void showCameraPermissionDialog(Activity activity) {
        initCameraDialogTexts();
        showPermissionWarningDialog(activity, this.dialogTitle, this.dialogMessage, this.positiveText, this.negativeText);
    }

    /**
     * Storage counterpart of the camera dialog; it also overwrites the shared texts.
     */
    public void showStoragePermissionDialog(Activity activity) {
        initStorageDialogTexts();
        showPermissionWarningDialog(activity, this.dialogTitle, this.dialogMessage, this.positiveText, this.negativeText);
    }

    /**
     * Opens the system details page for this app, found by package name, where the user can grant
     * permissions that the runtime prompt no longer offers.
     */
    public void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }
}
