/*
 * Holds one app's cache entry for display and selection: a size, a label, a package name, a
 * selection flag and an icon. Identity rests on the package name, so collections can match entries
 * for the same package even when their other fields differ.
 */
package com.jaltetix.wifi.bean.common;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.Serializable;

public class AppCacheInfo implements Serializable {

    private long cacheSize = 0;

    private String lableName = "";

    private String packageName = "";

    private boolean isSelect = false;

    public Drawable appIcon = null;

    /**
     * Two entries are equal when both package names are non-empty and match. Otherwise it falls
     * back to Object identity, so entries with empty names only equal themselves.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof AppCacheInfo) {
            AppCacheInfo other = (AppCacheInfo) obj;
            if (!TextUtils.isEmpty(other.getPackageName())
                    && !TextUtils.isEmpty(this.packageName)) {
                return this.packageName.equals(other.getPackageName());
            }
        }
        return super.equals(obj);

    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public String getLableName() {
        return lableName;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Uses only packageName, so entries that are equal by package share a hash. The value is
     * h*31+h, which is 32 times the string hash with int overflow.
     */
    @Override
    public int hashCode() {
        int result = packageName.hashCode();
        result = 31 * result + packageName.hashCode();
        return result;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    public void setLableName(String lableName) {
        this.lableName = lableName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    @Override
    public String toString() {
        return "AppCacheInfo{" + "cacheSize=" + cacheSize + ", lableName='" + lableName + '\'' + ", packageName='" + packageName + '\'' + ", isSelect=" + isSelect + ", appIcon=" + appIcon + '}';
    }
}
