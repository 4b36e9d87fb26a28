// Stand-in for the 穿山甲 (Pangle) ad SDK com.bytedance.sdk.openadsdk, which can't be had here.
package com.bytedance.sdk.openadsdk;

/**
 * Values are only stored; nothing here reads them, while Pangle's SDK applies them at init.
 */
public class TTAdConfig {
    String appId;
    String appName;
    boolean allowShowNotify;
    boolean debug;

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder allowShowNotify(boolean allowShowNotify) {
            config.allowShowNotify = allowShowNotify;
            return this;
        }

        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
