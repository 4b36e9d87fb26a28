/*
 * Shows the user tab of the home screen: a header image plus two rows that open the privacy page
 * and the about page through ActivityStackManager. The host activity is captured in onAttach and
 * then reused by the click listeners, the layout inflater and the notification check, so each of
 * these needs the fragment attached. onCreateView wires the views, creates the request helper and
 * applies the immersion bar. The first time setUserVisibleHint reports the tab as visible, the
 * fragment checks whether notifications are enabled and, if they are not, offers a dialog that
 * leads to the app's settings.
 */
package com.jaltetix.wifi.ui.home.tab;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.jaltetix.wifi.BaseActivity;
import com.jaltetix.wifi.BaseFragment;
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.log.Logger;
import com.jaltetix.wifi.manager.ActivityStackManager;
import com.jaltetix.wifi.manager.PermissionManager;
import com.jaltetix.wifi.manager.RequestManager;
import com.jaltetix.wifi.widget.CustomAlertDialog;

public class UserTabFragment extends BaseFragment {

    private String TAG = "UserTabFragment";
    /**
     * Host activity, set in onAttach; it is the context for page navigation, the permission check,
     * the dialog and the inflater.
     */
    private BaseActivity baseActivity = null;

    private RequestManager helper = null;
    private com.gyf.immersionbar.ImmersionBar immersionBar = null;
    /**
     * Set before the check runs, so later visibility changes skip it; being an instance field, it
     * holds only for this fragment object, and a newly created fragment checks again.
     */
    private boolean notificationChecked = false;

    private ImageView headerImage = null;
    private LinearLayout privacyLayout = null;
    private LinearLayout aboutLayout = null;

    private void initHelper() {
        helper = new RequestManager();
    }

    private void initImmersionBar() {
        immersionBar = com.gyf.immersionbar.ImmersionBar.with(this);
        immersionBar.init();
    }

    /**
     * The click listeners read baseActivity when tapped, not when registered, so each tap opens
     * the page with whatever activity is attached at that moment.
     */
    private void initViews(View contentView) {
        headerImage = contentView.findViewById(R.id.imgUserTabHeader);
        privacyLayout = contentView.findViewById(R.id.llUserTabPrivacy);
        aboutLayout = contentView.findViewById(R.id.llUserTabAbout);
        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStackManager.openPrivacyPage(baseActivity);
            }
        });
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStackManager.openAboutPage(baseActivity);
            }
        });
    }

    /**
     * Only the disabled case shows anything; when notifications are enabled, the result is just
     * logged.
     */
    private void checkNotificationPermission() {
        boolean enableNotificationPermission = PermissionManager.getInstance().isNotificationEnabled(baseActivity);
        Logger.debug(TAG, "refreshNotificationDialog () enableNotificationPermission = " + enableNotificationPermission);
        if (!enableNotificationPermission) {
            showNotificationDialog();
        }
    }

    private void showNotificationDialog() {
        // No dialog is built for a finishing activity, so the prompt is skipped in that case.
        if (baseActivity.isFinishing()) {
            return;
        }
        CustomAlertDialog.AlertDialogBuilder builder = new CustomAlertDialog.AlertDialogBuilder(baseActivity);
        builder.setTitle("打开通知提醒")
                .setMessage("随时查看网络变化动态")
                .setNegativeButton("暂不", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int position) {
                        dialog.dismiss();
                    }
                });
        // The positive button closes the dialog before opening the app settings screen; the
        // negative button only closes it and records nothing, so a new fragment instance can
        // prompt again.
        builder.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                dialog.dismiss();
                PermissionManager.getInstance().openAppSettings(baseActivity);
            }
        });
        builder.create().show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.debug(TAG, "onAttach()");
        // The cast requires the host to be a BaseActivity; any other host throws
        // ClassCastException here.
        baseActivity = (BaseActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate()");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView()");
        // Inflates with the host activity's inflater and no parent, rather than the supplied
        // inflater and container; the returned view is attached by the fragment manager, not here.
        LayoutInflater layoutInflater = LayoutInflater.from(baseActivity);
        View contentView = layoutInflater.inflate(R.layout.fragment_user_tab, null);
        initViews(contentView);
        initHelper();
        initImmersionBar();
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.info(TAG, "onDestroyView()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.info(TAG, "onDetach()");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info(TAG, "onPause()");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info(TAG, "onResume()");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.info(TAG, "onStart()");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info(TAG, "onStop()");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.info(TAG, "setUserVisibleHint() isVisibleToUser = " + isVisibleToUser);
        // Ask for the notification permission only the first time the tab becomes visible
        if (isVisibleToUser && !notificationChecked) {
            notificationChecked = true;
            checkNotificationPermission();
        }
    }

}
