/*
 * Initializes the Tencent Bugly crash-reporting SDK through a lazily created singleton. init
 * delegates to initBugly, which starts Bugly with debug mode off and then tags reports with the
 * channel reported by QXApplication.
 */
package com.jaltetix.wifi.manager;

import android.content.Context;

import com.jaltetix.wifi.QXApplication;
import com.jaltetix.wifi.log.Logger;
import com.tencent.bugly.Bugly;

public class ThirdPartManager {
    private static ThirdPartManager instance;

    private String TAG = "QXThirdPartManager";

    //私有构造函数
    private ThirdPartManager() {

    }

    public static ThirdPartManager getInstance() {
        if (instance == null) {
            instance = new ThirdPartManager();
        }
        return instance;
    }

    public void init(Context context) {
        initBugly(context);
        Logger.i(TAG, "init()");
    }

    public void initBugly(Context context) {
        Logger.i(TAG, "initBugly()");
        /* Bugly SDK(腾讯bugly组件)初始化
         * 参数1：上下文对象
         * 参数2：APPID
         * 参数3：是否开启调试模式
         */
        Bugly.init(context, "YOUR_BUGLY_APP_ID", false);
        // The channel is set after Bugly.init, so the SDK is already initialized when the tag is
        // applied.
        Bugly.setAppChannel(context, QXApplication.getInstance().getChannel());
    }
}
