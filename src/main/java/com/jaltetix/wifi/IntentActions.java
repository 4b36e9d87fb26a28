/*
 * Keeps the intent action strings in one class so that code sending an intent and code receiving
 * it match on the same value. Most share one app-specific prefix.
 */
package com.jaltetix.wifi;

public class IntentActions {


    public static final String notifyTaskAction = "cn.smarthelper.wifi.ACTION_NOTIFY_TASK";

    public static final String startLocationAction = "cn.smarthelper.wifi.intent.ACTION_START_LOCATION";

    public static final String stopLocationAction = "cn.smarthelper.wifi.intent.ACTION_STOP_LOCATION";

    public static final String redirectToastAction = "cn.smarthelper.wifi.intent.ACTION_REDIRECT_TOAST";

    public static final String redirectDialogAction = "cn.smarthelper.wifi.intent.ACTION_REDIRECT_DIALOG";

    public static final String redirectPageAction = "cn.smarthelper.wifi.intent.ACTION_REDIRECT_PAGE";

    public static final String redirectDialogPageAction = "cn.smarthelper.wifi.intent.ACTION_REDIRECT_DIALOGPAGE";

    public static final String shareAction = "cn.smarthelper.wifi.intent.ACTION_SHARE";

    /**
     * This is the platform's own connectivity-change broadcast action, not one of the app's
     * actions.
     */
    public static final String connectivityChangeAction = "android.net.conn.CONNECTIVITY_CHANGE";

    public static class EmptyHolder{
    }

}
