/*
 * Writes app cookies into the Android WebView cookie store for one fixed domain. The cookies carry
 * device details (version, channel, device id) and the token from the database. Each public method
 * goes through setCookies, which appends Domain and Path to every entry. syncAllCookies first
 * clears cookies and then rewrites both sets. syncFileSchemeCookies adds file-scheme acceptance
 * and writes both sets without clearing anything. The clear and write steps branch on the SDK
 * level: before Lollipop they persist with CookieSyncManager.sync(), and from Lollipop on with
 * CookieManager.flush().
 */
package com.jaltetix.wifi.net;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.jaltetix.wifi.QXApplication;
import com.jaltetix.wifi.log.Logger;
import com.jaltetix.wifi.manager.DbManager;
import com.jaltetix.wifi.manager.DeviceInfoManager;

import java.util.ArrayList;

public class WebCookieManager {
    private static final String logTag = "QXWebCookieManager";
    /**
     * The leading dot scopes every cookie to this domain and its subdomains.
     */
    private static final String domain = ".app.example";
    private static WebCookieManager instance = null;

    private WebCookieManager() {
    }

    /**
     * The instance is created lazily on the first call and reused afterwards.
     */
    public static WebCookieManager getInstance() {
        if (instance == null) {
            instance = new WebCookieManager();
        }
        return instance;
    }

    /**
     * 清除cookie数据（LOLLIPOP及以上仅清除会话Cookie，之前的版本清除所有Cookie）
     */
    private void clearSessionCookies() {
        /*
         * 注：
         * LOLLIPOP之前CookieSyncManager必须在CookieManager之前调用
         * LOLLIPOP之后该类已废弃，使用CookieManager.flush()刷新同步到磁盘
         */
        CookieSyncManager.createInstance(QXApplication.getInstance().getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Passing null means no callback is notified when removal finishes; flush() then
            // persists the change.
            cookieManager.removeSessionCookies(null);
            cookieManager.flush();
        } else {
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * 向指定域名下设置Cookie，每个Cookie单独设置，并附加Domain和Path
     */
    private void setCookies(String url, ArrayList<String> cookies) {
        CookieSyncManager.createInstance(QXApplication.getInstance().getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // 每个cookie占一个键值对
        if(cookies != null && cookies.size() > 0) {
            for (String cookie : cookies) {
                // Example: "x-v=2.1" is stored as "x-v=2.1; Domain=.app.example; Path=/".
                cookieManager.setCookie(url, cookie + "; Domain=" + domain + "; Path=/");
            }
        }
        // The cookies are read back only so they can be logged.
        Logger.d(logTag, "cookies = " + cookieManager.getCookie(url));
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }
    }

    /**
     * 设置手机设备信息Cookie
     */
    private void syncDeviceCookies() {
        ArrayList<String> cookies = new ArrayList<>();
        cookies.add("x-v=" + QXApplication.getInstance().getVersionName());
        cookies.add("x-cl=" + QXApplication.getInstance().getChannel());
        cookies.add("x-did=" + DeviceInfoManager.getInstance().getUuid());
        // The domain string itself is used as the URL that the cookies are set for.
        setCookies(domain, cookies);
    }

    /**
     * 覆盖所有Cookie
     */
    public void syncAllCookies() {
        // Clearing runs first, so the device and token cookies written next are not removed by it.
        clearSessionCookies();
        syncDeviceCookies();
        syncTokenCookie();
    }

    /**
     * 允许file协议Cookie并设置Cookie，且不清除原有Cookie
     */
    public void syncFileSchemeCookies() {
        //允许保存cookie
        CookieManager.setAcceptFileSchemeCookies(true);
        // Nothing is cleared here, so existing cookies remain alongside the rewritten ones.
        syncDeviceCookies();
        syncTokenCookie();
    }

    /**
     * 设置/更新token Cookie
     */
    public void syncTokenCookie() {
        ArrayList<String> cookies = new ArrayList<>();
        // If getToken returns null, string concatenation stores the literal text "x-token=null".
        cookies.add("x-token=" + DbManager.getInstance().getToken());
        setCookies(domain, cookies);
    }
}
