/*
 * Supplies the API base address and builds file addresses from relative paths. The current host
 * sits in a static field that getHost loads from SpManager on first use, falling back to a
 * built-in default, and that updateHost replaces and persists. Both are synchronized, so reading
 * and replacing the host do not interleave.
 */
package com.jaltetix.wifi.manager;

import android.text.TextUtils;

import com.jaltetix.wifi.log.Logger;

public class HostManager {
    private static final String TAG = "QXHostManager";

    private static HostManager instance;

    private static String host = "";

    private HostManager() {
    }

    /**
     * 将相对路径补全为文件地址
     */
    public static String getFileUrl(String url) {
        // Null or empty input is returned as it is, without logging.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {

        } else {
            // A path without a leading slash gets one, so "img/a.png" and "/img/a.png" both end up
            // as the file base followed by "/img/a.png".
            if (!url.startsWith("/")) {
                url = "http://files.example/" + url;
            } else {
                url = "http://files.example" + url;
            }
        }
        Logger.info(TAG, "getFileUrl() url = " + url);
        return url;
    }

    public static HostManager getInstance() {
        if (instance == null) {
            instance = new HostManager();
        }
        return instance;
    }

    public synchronized String getHost() {
        if (TextUtils.isEmpty(host)) {
            // An empty cached value triggers a load from storage, with the built-in address used
            // when nothing has been stored.
            host = SpManager.getInstance().getString("host", "http://api.example");
        }
        return host;
    }

    public synchronized boolean updateHost(String newHost) {
        Logger.info(TAG, "updateHost() host = " + newHost);
        if (TextUtils.isEmpty(newHost)) {
            return false;
        }
        Logger.info(TAG, "updateHost() current = " + host);
        // Compares with the in-memory value, ignoring case; this stays empty until getHost has
        // loaded it.
        if (newHost.equalsIgnoreCase(host)) {
            return false;
        }

        host = newHost;
        // Persisted so that getHost returns the new value after a restart; true tells the caller
        // the host changed.
        SpManager.getInstance().putString("host", newHost);

        return true;
    }
}
