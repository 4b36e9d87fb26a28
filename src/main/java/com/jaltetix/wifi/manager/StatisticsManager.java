/*
 * Wraps Umeng analytics in a lazily created singleton that forwards page, session, event and user
 * sign-in calls to MobclickAgent. Each reporting method checks the enabled flag first. enable()
 * sets that flag and runs UMConfigure.preInit, while init() performs the full UMConfigure setup
 * with the application's channel. Event ids given as string resource ids are resolved through the
 * context before they take the same path as string ids.
 */
package com.jaltetix.wifi.manager;

import android.content.Context;

import com.jaltetix.wifi.QXApplication;
import com.jaltetix.wifi.log.Logger;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;

public class StatisticsManager {
    private static StatisticsManager instance;
    private String TAG = "QXStatisticsManager";
    /**
     * Starts true and is written only by enable(); every forwarding method does nothing while it
     * is false.
     */
    private boolean enabled = true;

    private StatisticsManager() {

    }

    public static StatisticsManager getInstance() {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    private void preInit(Context context) {
        UMConfigure.preInit(context, "YOUR_UMENG_APP_KEY", QXApplication.getInstance().getChannel());
    }

    public void init(Context context) {
        // Page collection mode and SDK logging are set before UMConfigure.init is called, and the
        // channel is the same one preInit passes.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO);
        UMConfigure.setLogEnabled(false);
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", QXApplication.getInstance().getChannel(), UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_PUSH_SECRET");
    }

    public void onAppKill() {
        if (enabled) {
            // Reports through the application instance because no caller context is passed in.
            MobclickAgent.onKillProcess(QXApplication.getInstance());
        }
    }

    public void onEventById(Context context, int registeredId) {
        if (enabled) {
            // The resource id is resolved first; an unknown id makes getString throw
            // Resources.NotFoundException before anything is recorded.
            onEvent(context, context.getString(registeredId));
        }
    }

    public void onEventByIdWithProperties(Context context, int registeredId, HashMap<String, String> properties) {
        if (enabled) {
            onEventWithProperties(context, context.getString(registeredId), properties);
        }
    }

    /**
     * 事件统计API,不带自定义parameters
     *
     * @param context      The context
     * @param registeredId 自定义事件Id
     */
    public void onEvent(Context context, String registeredId) {
        Logger.i(TAG, "onEvent() registeredId = " + registeredId);
        if (enabled) {
            MobclickAgent.onEvent(context, registeredId);
        }
    }

    /**
     * 添加自定义统计事件
     *
     * @param context      The context
     * @param registeredId 自定义事件Id
     * @param properties   自定义parameters
     */
    public void onEventWithProperties(Context context, String registeredId, HashMap<String, String> properties) {
        Logger.i(TAG, "onEvent() registeredId = " + registeredId + ",properties = " + properties);
        if (enabled) {
            // Null or empty properties fall back to the plain onEvent overload, so an empty
            // HashMap records the event without attributes.
            if (properties == null || properties.size() <= 0) {
                MobclickAgent.onEvent(context, registeredId);
            } else {
                MobclickAgent.onEvent(context, registeredId, properties);
            }
        }
    }

    /**
     * The context argument is unused here and in onPageStart; MobclickAgent pairs start and end
     * calls by this eventId alone.
     */
    public void onPageEnd(Context context, String eventId) {
        if (enabled) {
            MobclickAgent.onPageEnd(eventId);
        }
    }

    public void onPageStart(Context context, String eventId) {
        if (enabled) {
            MobclickAgent.onPageStart(eventId);
        }
    }

    public void onPause(Context context) {
        if (enabled) {
            MobclickAgent.onPause(context);
        }
    }

    public void onResume(Context context) {
        if (enabled) {
            MobclickAgent.onResume(context);
        }
    }

    public void onUserLogin(Context context, String qxUserId) {
        Logger.i(TAG, "onUserLogin() userId = " + qxUserId);
        if (enabled) {
            MobclickAgent.onProfileSignIn(qxUserId);
        }
    }

    public void onUserLogout(Context context) {
        Logger.i(TAG, "onUserLogout()");

        if (enabled) {
            MobclickAgent.onProfileSignOff();
        }
    }

    public void onUserRegister(Context context, String qxUserId) {
        Logger.i(TAG, "onUserRegister() userId = " + qxUserId);
        if (enabled) {
            // Registration signs the profile in exactly as onUserLogin does.
            MobclickAgent.onProfileSignIn(qxUserId);
        }

    }

    public void enable(Context context) {
        this.enabled = true;
        // preInit runs every time enable is called, not just the first time.
        preInit(context);
    }
}
