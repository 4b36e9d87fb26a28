/*
 * Caches lists of objects in a Realm database, one row per element class canonical name plus tag,
 * with a save time and an expiry time. saveOrUpdate and its variants build a CacheDataEntity,
 * convert it to a CacheDataTable row and replace any existing rows with the same class and tag.
 * findAll and findFirst read a row back, optionally only when it was saved within maxAge. init
 * must run first: it calls Realm.init, sets the configuration and starts a background thread that
 * deletes rows whose expiry has passed, while onLogout deletes every row; every operation opens
 * its own Realm instance and closes it.
 */
package com.jaltetix.wifi.manager;

import android.content.Context;

import com.jaltetix.wifi.QXApplication;
import com.jaltetix.wifi.bean.CacheDataEntity;
import com.jaltetix.wifi.bean.db.CacheDataTable;
import com.jaltetix.wifi.log.Logger;
import com.jaltetix.wifi.log.ToastUtils;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 配置数据缓存管理器
 */
public class CacheDataManager {

    private final static String TAG = "QXCacheDataManager";

    private static final String DB_NAME = "qx_cache";
    /**
     * Both configurations also call deleteRealmIfMigrationNeeded, so a schema change makes Realm
     * delete the cache file instead of migrating it, and all cached rows are lost.
     */
    private static final int DB_VERSION = 3;//数据库版本号

    /**
     * 2*60*60*24*1000 = 172,800,000 ms, two days, which still fits in int arithmetic before the
     * widening to long.
     */
    public static final long DEFAULT_CACHE_DURATION = 2*60*60*24*1000;  // 2天
    /**
     * As a read maxAge it turns off the freshness filter; as a save maxAge it sets expires to the
     * save time, so the next cleanup deletes the row.
     */
    public static final long NO_MAX_AGE = 0;
    private static CacheDataManager instance = null;

    private CacheDataManager() {
    }

    public static CacheDataManager getInstance() {
        if (instance == null) {
            instance = new CacheDataManager();
        }
        return instance;
    }

    /**
     * Set by initRealm, or built lazily by getRealm with an added migration that only logs.
     */
    private RealmConfiguration realmConfig = null;

    /**
     * Each call opens a Realm instance that the caller must close; every caller here closes it in
     * a finally block or before returning.
     */
    private Realm getRealm() {
        if (realmConfig == null) {
            realmConfig = new RealmConfiguration.Builder()
                    .name(DB_NAME)
                    .deleteRealmIfMigrationNeeded()
                    .schemaVersion(DB_VERSION)
                    .migration(new RealmMigration() {
                        @Override
                        public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
                            Logger.i(TAG, "CacheDataDb need migrate, oldVersion = " + oldVersion + ", newVersion = " + newVersion);
                        }
                    })
                    .build();
        }
        return Realm.getInstance(realmConfig);
    }

    private void initRealm(Context context) {
        // Realm.init has to run before any getRealm call, which is why init calls this method
        // first.
        Realm.init(context);
        realmConfig = new RealmConfiguration.Builder()
                .name(DB_NAME)
                .deleteRealmIfMigrationNeeded()
                .schemaVersion(DB_VERSION)
                .build();
    }

    /**
     * 清理过期数据
     */
    private void clearTimeoutAsync() {
        // The cleanup runs on its own thread so init returns at once; Realm instances are confined
        // to one thread, so clearExpiredData opens its own instance there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                clearExpiredData();
            }
        }).start();
    }

    /**
     * Synchronized with saveOrUpdate, so cleanup and writes on this manager do not interleave.
     * Rows are selected by expires against the current time and deleted together.
     */
    private synchronized void clearExpiredData() {
        Logger.i(TAG, "clearUserCacheTimeout() ");
        Realm realm = getRealm();
        RealmResults<CacheDataTable> results = realm.where(CacheDataTable.class)
                .lessThan("expires", System.currentTimeMillis())
                .findAll();
        try {
            // The matching rows are queried before the transaction, deleted together inside it,
            // and a failure is only logged.
            realm.beginTransaction();
            if (results != null && results.size() > 0) {
                results.deleteAllFromRealm();
            }
            realm.commitTransaction();
        } catch (Exception e) {
            Logger.e(TAG, "clearUserCacheTimeout failed, " + e.toString());
        } finally {
            realm.close();
        }
    }

    /**
     * Deletes every CacheDataTable row in one transaction; used on logout.
     */
    private void clearAll() {
        Logger.i(TAG, "clearAll()");
        Realm realm = getRealm();
        try {
            realm.beginTransaction();
            realm.delete(CacheDataTable.class);
            realm.commitTransaction();
        } catch (Exception e) {
            Logger.e(TAG, "clearAll failed, " + e.toString());
        } finally {
            realm.close();
        }
    }

    private <T> CacheDataEntity<T> queryCacheEntity(Class<T> tClass, String tag, long maxAge) {
        CacheDataTable table = null;
        Realm realm = getRealm();
        // With maxAge > 0 a row must have been saved after now - maxAge, e.g. maxAge 172,800,000
        // excludes a row saved three days ago; with maxAge <= 0 the first matching row is returned
        // whatever its age, including expired rows not yet cleaned up.
        if (maxAge > 0) {
            table = realm.where(CacheDataTable.class)
                    .equalTo("className", tClass.getCanonicalName())
                    .equalTo("tag", tag)
                    .greaterThan("cacheTime", System.currentTimeMillis() - maxAge) // 未过期
                    .findFirst();
        } else {
            table = realm.where(CacheDataTable.class)
                    .equalTo("className", tClass.getCanonicalName())
                    .equalTo("tag", tag)
                    .findFirst();
        }
        if (table != null) {
            // The entity is built before realm.close() because a managed Realm object can no
            // longer be read once its instance is closed.
            CacheDataEntity cache = new CacheDataEntity<T>(tClass, table);
            realm.close();
            return cache;
        }
        realm.close();
        return null;
    }

    private <T> void saveOrUpdateInDb(CacheDataEntity<T> cache, Class<T> tClass) {
        if (cache == null || tClass == null) {
            Logger.i(TAG, "saveOrUpdateCacheDataInDb() failed, data or class is null. " + "tClass = " + tClass + ", cache = " + cache);
            return;
        }
        Logger.i(TAG, "saveOrUpdateCacheDataInDb() " + "tClass = " + tClass.getName() + ", cache = " + cache);
        // Nothing is written when the entity cannot be turned into a row or the row reports that
        // it is not effective.
        CacheDataTable db = cache.getDbTableEntity(tClass);
        if (db == null || !db.isEffective()) {
            Logger.i(TAG, "saveOrUpdateCacheDataInDb() failed, db is invalid. " + "db = " + db);
            return;
        }
        Realm realm = getRealm();
        // Existing rows for the same class and tag are deleted and the new row inserted in one
        // transaction, so after a successful save exactly one row holds that key.
        RealmResults<CacheDataTable> realmResults = realm.where(CacheDataTable.class)
                .equalTo("className", db.getClassName())
                .equalTo("tag", db.getTag())
                .findAll();
        Logger.i(TAG, "saveOrUpdateCacheDataInDb() realmResults = " + (realmResults != null ? realmResults.size() : "0"));
        try {
            //开启事务
            realm.beginTransaction();
            if (realmResults != null && realmResults.size() > 0) {
                realmResults.deleteAllFromRealm();
            }
            realm.copyToRealmOrUpdate(db);
            //事务提交
            realm.commitTransaction();
        } catch (Exception e) {
            Logger.e(TAG, "saveOrUpdateCacheDataInDb failed, " + e.toString());
        } finally {
            realm.close();
        }
    }

    public <T> ArrayList<T> findAll(Class<T> tClass, String tag) {
        Logger.i(TAG, "findAll() " + tClass + "-[" + tag + "]");
        return findAllWithMaxAge(tClass, tag, NO_MAX_AGE);
    }

    /**
     * Returns null, not an empty list, for a missing, too old or empty entry, so callers must
     * check for null.
     */
    public <T> ArrayList<T> findAllWithMaxAge(Class<T> tClass, String tag, long maxAge) {
        Logger.i(TAG, "findAll() " + tClass + "-[" + tag + "]");
        CacheDataEntity<T> cache = queryCacheEntity(tClass, tag, maxAge);
        if (cache == null || cache.getDataList() == null || cache.getDataList().size() <= 0) {
            return null;
        }
        return cache.getDataList();
    }

    public <T> T findFirst(Class<T> tClass, String tag) {
        Logger.i(TAG, "findFirst() " + tClass + "-[" + tag + "]");
        return findFirstWithMaxAge(tClass, tag, NO_MAX_AGE);
    }

    public <T> T findFirstWithMaxAge(Class<T> tClass, String tag, long maxAge) {
        Logger.i(TAG, "findFirst() " + tClass + "-[" + tag + "]");
        CacheDataEntity<T> cache = queryCacheEntity(tClass, tag, maxAge);
        // Same lookup as findAllWithMaxAge, but only the first stored element is returned.
        if (cache == null || cache.getDataList() == null || cache.getDataList().size() <= 0) {
            return null;
        }
        T first = cache.getDataList().get(0);
        return first;
    }

    public void init(Context context) {
        initRealm(context);
        clearTimeoutAsync();
    }


    public void onLogout() {
        Logger.i(TAG, "onLogout()");
        clearAll();
    }

    public synchronized <T> void saveOrUpdate(Class<T> tClass, String tag, long maxAge, ArrayList<T> data) {
        // For boxed primitives and String the toast is only a warning; the save below still goes
        // ahead.
        if (tClass == String.class || tClass == Boolean.class
                || tClass == Character.class || tClass == Byte.class
                || tClass == Short.class || tClass == Integer.class
                || tClass == Long.class || tClass == Float.class
                || tClass == Double.class) {
            ToastUtils.showToast(QXApplication.getInstance(), "Don't used the base type [" + tClass.getName() + "]");
        }
        Logger.i(TAG, "saveOrUpdate() " + tClass + "-[" + tag + "]-" + maxAge + ", data = " + data);
        CacheDataEntity<T> cache = new CacheDataEntity<T>();
        cache.setCacheTime(System.currentTimeMillis());
        cache.setMaxAge(maxAge);
        // expires = maxAge + save time, e.g. the default 172,800,000 on a save at time t gives t +
        // 172,800,000, after which the cleanup at init removes the row.
        cache.setExpires(maxAge + System.currentTimeMillis());
        cache.setTag(tag);
        // With null or empty data the entity carries no list, and whether a row is still written
        // depends on the effectiveness check in saveOrUpdateInDb.
        if (data != null && data.size() > 0) {
            ArrayList<T> dataList = new ArrayList<>();
            dataList.addAll(data);
            cache.setDataList(dataList);
        }
        saveOrUpdateInDb(cache, tClass);
    }

    public synchronized <T> void saveOrUpdateArray(Class<T> tClass, String tag, long maxAge, T... data) {
        // The varargs are copied into a new list; a null array becomes an empty list.
        ArrayList<T> dataList = new ArrayList<>();
        if (data != null && data.length > 0) {
            dataList.addAll(Arrays.asList(data));
        }
        saveOrUpdate(tClass, tag, maxAge, dataList);
    }

    public synchronized <T> void saveOrUpdateList(Class<T> tClass, String tag, ArrayList<T> data) {
        // Saves with the two-day DEFAULT_CACHE_DURATION.
        saveOrUpdate(tClass, tag, DEFAULT_CACHE_DURATION, data);
    }

}
