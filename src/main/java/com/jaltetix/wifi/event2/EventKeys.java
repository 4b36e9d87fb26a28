/*
 * Defines string constants used by event-reporting code: four ad slot identifiers, and key names
 * for app features such as the speed test, battery details, memory clearing, cooling down, one-tap
 * stop, anti-freeloading, Wi-Fi details and the home screen.
 */
package com.jaltetix.wifi.event2;

public class EventKeys {

    /**
     * Ad slot identifiers are kept apart from the feature event keys that follow.
     */
    public static final String AD_SLOT_ID_1 = "YOUR_AD_SLOT_ID_1";
    public static final String AD_SLOT_ID_2 = "YOUR_AD_SLOT_ID_2";
    public static final String AD_SLOT_ID_3 = "YOUR_AD_SLOT_ID_3";

    public static final String AD_SLOT_ID_4 = "YOUR_AD_SLOT_ID_4";

    // 网速测试
    public static final String NET_SPEED = "net_speed";

    // 电池详情
    public static final String BATTERY = "battery";

    // 清理内存
    public static final String CLEAR_MEMORY = "clearMemory";

    // 手机降温
    public static final String COOLING_DOWN = "coolingDown";

    // 一键停止
    public static final String KILL_PROGRESS = "killProgress";

    // 防蹭网
    public static final String ANTI_RUBBING_NET = "antiRubbingNet";

    // WIFI详情
    public static final String WIFI_DETAILS = "WifiDetails";

    public static final String HOME = "home";
}
