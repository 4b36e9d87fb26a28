/*
 * Static helpers that classify the active network, read Build and telephony values for request
 * headers, and convert between px and dp using the display density. getNetworkOperator and the
 * no-argument getNetworkType reach the app through QXApplication.getContext, so they need
 * QXApplication.onCreate to have set the instance first.
 */
package com.jaltetix.wifi.log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.jaltetix.wifi.QXApplication;

/**
 * 设备、网络与屏幕相关的辅助方法
 */
public class CommonUtils {

    /**
     * 网络类型
     */
    public enum NetworkType {
        TYPE_WIFI, TYPE_MOBILE, TYPE_NET_WORK_DISABLED
    }

    /**
     * 当前网络类型,没有已连接的网络时为 TYPE_NET_WORK_DISABLED
     */
    public static NetworkType getNetworkType(Context context) {
        // Same mapping as QXCoreService.getNetState: no manager, no active network or not
        // connected means disabled, TYPE_WIFI means WIFI, and any other connected type means
        // MOBILE.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.TYPE_NET_WORK_DISABLED;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.TYPE_WIFI : NetworkType.TYPE_MOBILE;
    }

    /**
     * 网络类型名称: WIFI、MOBILE 或 NONE
     */
    public static String getNetworkTypeName(Context context) {
        switch (getNetworkType(context)) {
            case TYPE_WIFI:
                return "WIFI";
            case TYPE_MOBILE:
                return "MOBILE";
            default:
                return "NONE";
        }
    }

    // 以下无参方法的结果拼进 User-Agent 请求头,只保留可打印的 ASCII 字符

    public static String getOsVersion() {
        return ascii(Build.VERSION.RELEASE);
    }

    public static String getManufacturer() {
        return ascii(Build.MANUFACTURER);
    }

    public static String getModel() {
        return ascii(Build.MODEL);
    }

    public static String getBrand() {
        return ascii(Build.BRAND);
    }

    public static String getDevice() {
        return ascii(Build.DEVICE);
    }

    public static String getProduct() {
        return ascii(Build.PRODUCT);
    }

    /**
     * 运营商编号(MCC+MNC,如 46000),没有 SIM 卡时为空
     */
    public static String getNetworkOperator() {
        TelephonyManager manager = (TelephonyManager) QXApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? "" : ascii(manager.getNetworkOperator());
    }

    /**
     * Overload of the Context version that returns the name string WIFI, MOBILE or NONE instead of
     * the enum.
     */
    public static String getNetworkType() {
        return getNetworkTypeName(QXApplication.getContext());
    }

    private static String ascii(String value) {
        // Null becomes an empty string and every character outside space to tilde is removed, e.g.
        // "X1 Pro™" becomes "X1 Pro"; a value with no ASCII left becomes empty.
        return value == null ? "" : value.replaceAll("[^\\x20-\\x7E]", "");
    }

    /**
     * 屏幕宽度,单位 px
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度,单位 px
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int px2dip(Context context, int pxValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds half up for non-negative input by adding 0.5 before truncating: 45 px at density
        // 2.0 gives 22.5 + 0.5 = 23 dp.
        return (int) (pxValue / density + 0.5f);
    }

    public static int dip2px(Context context, float dipValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Same rounding: 10.3 dp at density 3.0 gives 30.9 + 0.5 = 31.4, truncated to 31 px.
        return (int) (dipValue * density + 0.5f);
    }
}
