// Stand-in for the 友盟 (Umeng) analytics SDK, which can't be had here: calls are recorded in the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Each method only logs; nothing is stored or sent, unlike Umeng.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    /**
     * Umeng's enum also has AUTO, MANUAL and LEGACY_MANUAL; only LEGACY_AUTO exists here.
     */
    public enum PageMode {
        LEGACY_AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
        Log.i(TAG, "setPageCollectionMode " + mode);
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "onEvent eventId = " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> properties) {
        Log.i(TAG, "onEvent eventId = " + eventId + ",properties = " + properties);
    }

    public static void onPageStart(String page) {
        Log.i(TAG, "onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        Log.i(TAG, "onPageEnd " + page);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void onProfileSignIn(String userId) {
        Log.i(TAG, "onProfileSignIn " + userId);
    }

    public static void onProfileSignOff() {
        Log.i(TAG, "onProfileSignOff");
    }

    public static void onKillProcess(Context context) {
        Log.i(TAG, "onKillProcess");
    }
}
