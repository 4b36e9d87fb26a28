/*
 * Lists five permission groups as rows, shows whether each is open, and starts a request when a
 * closed row is tapped. The row index is the shared key. onCreate adds one row per NAMES entry,
 * and isGranted, request and refresh all map index i to the same group, with index 4 going to the
 * notification check and to app settings. refresh rewrites every row's state from the live checks.
 * It runs on resume, which also covers coming back from the settings page, and again after a
 * runtime request is answered.
 */
package com.jaltetix.wifi.ui.permission;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.jaltetix.wifi.BaseActivity;
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.log.Logger;
import com.jaltetix.wifi.manager.PermissionManager;

/**
 * 权限管理:列出各项权限的开启状态,点击未开启的一项去申请
 */
public class PermissionActivity extends BaseActivity {

    private static final String TAG = "PermissionActivity";

    /**
     * Row labels. Their order must match the case numbers in isGranted and request, and every
     * index past 3 is treated as the notification entry.
     */
    private static final String[] NAMES = {"位置信息", "相机和存储", "存储空间", "电话", "通知"};

    /**
     * Child i of this layout is the row for NAMES[i], so refresh can use the child position as the
     * permission index.
     */
    private LinearLayout listLayout;

    /**
     * Index 4, and any other value outside 0 to 3, falls through to the notification check.
     */
    private boolean isGranted(int index) {
        PermissionManager manager = PermissionManager.getInstance();
        switch (index) {
            case 0:
                return manager.isLocationPermissionsGranted(this);
            case 1:
                return manager.isCameraStoragePermissionsGranted(this);
            case 2:
                return manager.isStoragePermissionsGranted(this);
            case 3:
                return manager.isPhonePermissionsGranted(this);
            default:
                return manager.isNotificationEnabled(this);
        }
    }

    /**
     * 通知不是运行时权限,只能去应用设置页开启
     */
    private void request(int index) {
        Logger.debug(TAG, "request() index = " + index);
        // A tap on a row that is already open does nothing, so a granted group never brings up a
        // dialog or the settings page.
        if (isGranted(index)) {
            return;
        }
        PermissionManager manager = PermissionManager.getInstance();
        switch (index) {
            case 0:
                manager.requestLocationPermissions(this, false);
                break;
            case 1:
                manager.requestCameraStoragePermissions(this, false);
                break;
            case 2:
                manager.requestStoragePermissions(this, false);
                break;
            case 3:
                manager.requestPhonePermissions(this, false);
                break;
            default:
                manager.openAppSettings(this);
                break;
        }
    }

    private void refresh() {
        // Loops over the child count rather than NAMES; both are five because onCreate adds
        // exactly one row per label.
        for (int i = 0; i < listLayout.getChildCount(); i++) {
            TextView stateView = listLayout.getChildAt(i).findViewById(R.id.tvPermissionItemState);
            stateView.setText(isGranted(i) ? "已开启" : "未开启");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        Toolbar toolbar = findViewById(R.id.toolbarPermission);
        toolbar.setTitle("权限管理");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listLayout = findViewById(R.id.llPermissionList);
        for (int i = 0; i < NAMES.length; i++) {
            // Inflated with the list as parent but not attached, so the row gets the list's layout
            // params; addView below attaches it.
            View item = LayoutInflater.from(this).inflate(R.layout.view_permission_item, listLayout, false);
            ((TextView) item.findViewById(R.id.tvPermissionItemName)).setText(NAMES[i]);
            // Copied to a final local because the click listener captures it, so each row keeps
            // its own index.
            final int index = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    request(index);
                }
            });
            listLayout.addView(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.debug(TAG, "onRequestPermissionsResult() requestCode = " + requestCode);
        // The answer may change any of the first four rows, so every state label is redrawn.
        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is also the first fill of the state labels, since onCreate only sets the names.
        refresh();
    }
}
