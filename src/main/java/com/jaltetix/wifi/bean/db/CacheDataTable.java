/*
 * Realm model for one cached record: a class name, a serialized data string, a tag, and maxAge and
 * expires values, keyed by cacheTime. Public getters and setters go through the
 * realmGet$/realmSet$ accessors, which Realm's generated proxy overrides for managed objects so
 * that reads and writes reach the database; on an unmanaged object they just use the fields.
 */
package com.jaltetix.wifi.bean.db;

import android.text.TextUtils;

import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.com_jaltetix_wifi_bean_db_CacheDataTableRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;
import io.realm.RealmObject;

import java.io.Serializable;

public class CacheDataTable extends RealmObject implements Serializable, com_jaltetix_wifi_bean_db_CacheDataTableRealmProxyInterface {

    /**
     * The context must be injected before the setters below run, so that on a proxy they write
     * through Realm. Strings start as "" and times as 0; cacheTime is not set here, so it stays 0
     * until setCacheTime is called.
     */
    public CacheDataTable() {
        // Realm proxy initialisation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setClassName("");
        setData("");
        setTag("");
        setExpires(0);
        setMaxAge(0);
    }

    @Required
    private String className;
    private String data;
    private String tag;
    /**
     * maxAge and expires are indexed to speed up queries that filter on them.
     */
    @Index
    private long maxAge;
    @Index
    private long expires;
    /**
     * Primary key, so each stored row needs its own cacheTime value.
     */
    @PrimaryKey
    private long cacheTime;

    public long getCacheTime() {
        return realmGet$cacheTime();
    }

    public String getClassName() {
        return realmGet$className();
    }

    public String getData() {
        return realmGet$data();
    }

    public long getExpires() {
        return realmGet$expires();
    }

    public long getMaxAge() {
        return realmGet$maxAge();
    }

    public String getTag() {
        return realmGet$tag();
    }

    /**
     * A record counts as usable only when className is non-empty, so a freshly constructed one is
     * not.
     */
    public boolean isEffective() {
        return !TextUtils.isEmpty(realmGet$className());
    }

    /**
     * Realm does not allow changing the primary key of an object it already manages, so on a
     * managed object this call fails.
     */
    public void setCacheTime(long cacheTime) {
        realmSet$cacheTime(cacheTime);
    }

    public void setClassName(String className) {
        realmSet$className(className);
    }

    public void setData(String data) {
        realmSet$data(data);
    }

    public void setExpires(long expires) {
        realmSet$expires(expires);
    }

    public void setMaxAge(long maxAge) {
        realmSet$maxAge(maxAge);
    }

    public void setTag(String tag) {
        realmSet$tag(tag);
    }

    @Override
    public String toString() {
        return "CacheDataTable{" + ", cacheTime=" + realmGet$cacheTime() + ", className='" + realmGet$className() + '\'' + ", data='" + realmGet$data() + '\'' + ", tag='" + realmGet$tag() + '\'' + ", maxAge=" + realmGet$maxAge() + ", expires=" + realmGet$expires() + '}';
    }

    /**
     * Plain field access used by unmanaged objects. The generated proxy replaces these accessors
     * for managed ones.
     */
    @Override
    public long realmGet$cacheTime() {
        return cacheTime;
    }

    @Override
    public String realmGet$className() {
        return className;
    }

    @Override
    public String realmGet$data() {
        return data;
    }

    @Override
    public long realmGet$expires() {
        return expires;
    }

    @Override
    public long realmGet$maxAge() {
        return maxAge;
    }

    @Override
    public String realmGet$tag() {
        return tag;
    }

    @Override
    public void realmSet$cacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    @Override
    public void realmSet$className(String className) {
        this.className = className;
    }

    @Override
    public void realmSet$data(String data) {
        this.data = data;
    }

    @Override
    public void realmSet$expires(long expires) {
        this.expires = expires;
    }

    @Override
    public void realmSet$maxAge(long maxAge) {
        this.maxAge = maxAge;
    }

    @Override
    public void realmSet$tag(String tag) {
        this.tag = tag;
    }

    /**
     * These strings must match the field names above, because Realm queries look fields up by
     * name. COLUMN_CACHENAME refers to className.
     */
    public static final String COLUMN_TAG = "tag";
    public static final String COLUMN_MAXAGE = "maxAge";
    public static final String COLUMN_EXPIRES = "expires";
    public static final String COLUMN_CACHETIME = "cacheTime";
    public static final String COLUMN_CACHENAME = "className";
}
