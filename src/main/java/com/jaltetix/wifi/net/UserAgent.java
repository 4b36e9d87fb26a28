/*
 * Builds the User-Agent once and caches it in a static field; the request interceptor reads it on
 * every request. Shape: Quxian/<version>/<channel> ( Android/<os>; <manufacturer>/<model>;
 * <brand>/<device>/<product>; <operator>/<network type> ) Mobile qxweb/1.0.
 */
package com.jaltetix.wifi.net;

import android.text.TextUtils;

import com.jaltetix.wifi.QXApplication;
import com.jaltetix.wifi.log.CommonUtils;

/**
 * 统一生成User-Agent
 */
public class UserAgent {

    private static String cachedUserAgent = "";

    /**
     * 未授权的code
     */
    public static final int CODE_UNAUTHORIZED = 4017;

    /**
     * 获取UA
     *
     * @return UA
     */
    public static String getUserAgent() {
        // An empty cache means the string is not built yet. The check runs outside the lock, so
        // two threads may each build and assign, and the later one wins. Once cached, later
        // operator or network changes are not reflected.
        if (TextUtils.isEmpty(cachedUserAgent)) {
            cachedUserAgent = buildUserAgent();
        }
        return cachedUserAgent;
    }

    /**
     * 构造UA
     *
     * @return ua
     */
    private static synchronized String buildUserAgent() {
        StringBuilder buffer = new StringBuilder();
        // 客户端版本
        buffer.append("Quxian/").append(QXApplication.getInstance().getVersionName()).append("/").append(QXApplication.getInstance().getChannel());
        buffer.append(" ( ");
        buffer.append("Android").append("/").append(CommonUtils.getOsVersion()).append("; ");
        buffer.append(CommonUtils.getManufacturer()).append("/").append(CommonUtils.getModel()).append("; ");
        buffer.append(CommonUtils.getBrand()).append("/").append(CommonUtils.getDevice()).append("/").append(CommonUtils.getProduct()).append("; ");
        buffer.append(CommonUtils.getNetworkOperator()).append("/").append(CommonUtils.getNetworkType());
        buffer.append(" ) ");
        buffer.append("Mobile qxweb/1.0");
        return buffer.toString();
    }
}
