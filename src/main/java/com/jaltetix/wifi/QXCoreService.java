/*
 * Long-lived started service that turns connectivity broadcasts into NetState events on
 * EventBusHelper and carries out commands sent to it by intent action: start a location fix, show
 * an overlay dialog, open a share chooser or show a toast. Payloads arrive as Serializable extras
 * keyed by their class's canonical name. A static running flag covers the span from onCreate to
 * onDestroy, and dialog buttons route their url through the activity on top of
 * ActivityStackManager.
 */
package com.jaltetix.wifi;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.WindowManager;

import com.jaltetix.wifi.bean.common.DialogEntity;
import com.jaltetix.wifi.bean.common.ShareEntity;
import com.jaltetix.wifi.bean.common.ToastEntity;
import com.jaltetix.wifi.event.EventEntity;
import com.jaltetix.wifi.event.EventType;
import com.jaltetix.wifi.log.Logger;
import com.jaltetix.wifi.log.ToastUtils;
import com.jaltetix.wifi.manager.ActivityStackManager;
import com.jaltetix.wifi.manager.EventBusHelper;
import com.jaltetix.wifi.manager.LocationManager;
import com.jaltetix.wifi.manager.UrlRouteManager;
import com.jaltetix.wifi.widget.CustomAlertDialog;

/**
 * 核心服务:监听网络变化,处理定位、弹窗、分享与提示
 */
public class QXCoreService extends Service {

    private static final String TAG = "QXCoreService";

    /**
     * True from onCreate until onDestroy; static so ServiceManager can read it without a reference
     * to the service.
     */
    private static boolean running = false;

    /**
     * 网络状态:WiFi、移动网络、无网络
     */
    public enum NetState {
        /**
         * NET_STATIC stands for a connected WiFi network, MOBILE_NORMAL for any other connected
         * type and NO_NETWORK for none or not connected.
         */
        NET_STATIC, MOBILE_NORMAL, NO_NETWORK
    }

    /**
     * Registered only in onCreate; each broadcast re-reads the state, so the posted event carries
     * the current network rather than data from the broadcast intent.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetState state = getNetState();
            Logger.i(TAG, "onReceive() netState = " + state);
            EventEntity<NetState> entity = new EventEntity<>(NetState.class, EventType.NERWORK_STATUS);
            entity.setData(state);
            EventBusHelper.post(entity);
        }
    };

    public static boolean isRunning() {
        return running;
    }

    /**
     * A missing ConnectivityManager, no active network or an active network that isn't connected
     * all give NO_NETWORK; TYPE_WIFI gives NET_STATIC and every other type, e.g. mobile or
     * ethernet, gives MOBILE_NORMAL.
     */
    private NetState getNetState() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetState.NO_NETWORK;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetState.NET_STATIC : NetState.MOBILE_NORMAL;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i(TAG, "onCreate()");
        running = true;
        registerReceiver(networkReceiver, new IntentFilter(IntentActions.connectivityChangeAction));
    }

    @Override
    public void onDestroy() {
        Logger.i(TAG, "onDestroy()");
        // Unregistered before running is cleared, the reverse of the register-then-set order in
        // onCreate.
        unregisterReceiver(networkReceiver);
        running = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may restart the service with a null intent, which matches
        // no branch and does nothing.
        String action = intent == null ? null : intent.getAction();
        Logger.i(TAG, "onStartCommand() action = " + action);
        if (IntentActions.startLocationAction.equals(action)) {
            LocationManager.getInstance().startLocation(this);
        } else if (IntentActions.redirectDialogAction.equals(action)) {
            showDialog((DialogEntity) intent.getSerializableExtra(DialogEntity.class.getCanonicalName()));
        } else if (IntentActions.shareAction.equals(action)) {
            share((ShareEntity) intent.getSerializableExtra(ShareEntity.class.getCanonicalName()));
        } else if (IntentActions.redirectToastAction.equals(action)) {
            ToastEntity toast = (ToastEntity) intent.getSerializableExtra(ToastEntity.class.getCanonicalName());
            if (toast != null) {
                ToastUtils.showToast(this, toast.getMessage());
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /**
     * 浮窗弹窗,按钮点击后通过 UrlRouteManager 打开按钮的 url
     */
    private void showDialog(DialogEntity entity) {
        if (entity == null) {
            return;
        }
        CustomAlertDialog.AlertDialogBuilder builder = new CustomAlertDialog.AlertDialogBuilder(this,
                androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(entity.getTitle()).setMessage(entity.getMessage()).setCancelable(entity.isCancelable());
        // Only buttons that are non-null and isEffective are added; if all three fail the check,
        // the dialog shows just title and message.
        if (entity.getPositiveButton() != null && entity.getPositiveButton().isEffective()) {
            builder.setPositiveButton(entity.getPositiveButton().getTitle(), new ButtonListener(entity.getPositiveButton()));
        }
        if (entity.getNegativeButton() != null && entity.getNegativeButton().isEffective()) {
            builder.setNegativeButton(entity.getNegativeButton().getTitle(), new ButtonListener(entity.getNegativeButton()));
        }
        if (entity.getNeutralButton() != null && entity.getNeutralButton().isEffective()) {
            builder.setNeutralButton(entity.getNeutralButton().getTitle(), new ButtonListener(entity.getNeutralButton()));
        }
        CustomAlertDialog dialog = builder.create();
        // A service has no activity window, so the dialog gets a system overlay type:
        // TYPE_APPLICATION_OVERLAY from Android O, TYPE_PHONE before.
        dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);
        dialog.show();
    }

    private void share(ShareEntity entity) {
        if (entity == null) {
            return;
        }
        // Joins the non-empty title, desc and url with newlines, e.g. title A, empty desc and url
        // u give A and u on two lines; the title still goes into EXTRA_SUBJECT even when empty.
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{entity.getTitle(), entity.getDesc(), entity.getUrl()}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, entity.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        Intent chooser = Intent.createChooser(send, "分享到");
        // FLAG_ACTIVITY_NEW_TASK is required because the chooser is started from a service
        // context, not an activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(chooser);
    }

    /**
     * Holds one ButtonBean; a click dismisses the dialog before opening the button's url.
     */
    private static class ButtonListener implements DialogInterface.OnClickListener {
        private final DialogEntity.ButtonBean button;

        ButtonListener(DialogEntity.ButtonBean button) {
            this.button = button;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // 服务不能直接打开页面,由栈顶页面打开
            UrlRouteManager.openUrl(ActivityStackManager.getInstance().getTopActivity(), button.getUrl());
        }
    }
}
