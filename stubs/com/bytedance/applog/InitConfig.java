// Stand-in for the 火山引擎 AppLog analytics SDK com.bytedance.applog, which can't be had here: calls are recorded in the log.
package com.bytedance.applog;

/**
 * Settings only feed toString here; the AppLog SDK acts on them at start-up.
 */
public class InitConfig {
    private final String appId;
    private final String channel;
    private int uriConfig;
    private boolean enablePlay;
    private boolean abEnable;
    private boolean autoStart;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }

    public void setAbEnable(boolean abEnable) {
        this.abEnable = abEnable;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    @Override
    public String toString() {
        return "appId = " + appId + ",channel = " + channel + ",uriConfig = " + uriConfig
                + ",enablePlay = " + enablePlay + ",abEnable = " + abEnable + ",autoStart = " + autoStart;
    }
}
