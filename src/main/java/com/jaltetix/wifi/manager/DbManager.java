/*
 * Stores the signed-in user in a Realm database and keeps a static in-memory copy of it. Reads go
 * through getLoginUserInfo, which fills the cache from the first stored row with a non-empty
 * token. getToken and isLoggedIn read that cache and load it when it is empty. Saving, token
 * updates and logout change the cache and the table together, and saving and logout post an UPDATE
 * event for UserInfoEntity. initRealm should run before any other call, since Realm requires
 * Realm.init before an instance is opened.
 */
package com.jaltetix.wifi.manager;

import android.content.Context;
import android.text.TextUtils;

import com.jaltetix.wifi.bean.UserInfoEntity;
import com.jaltetix.wifi.bean.db.LoginUserTable;
import com.jaltetix.wifi.log.Logger;
import com.jaltetix.wifi.event.EventEntity;
import com.jaltetix.wifi.event.EventType;
import com.jaltetix.wifi.net.WebCookieManager;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;

/**
 * 数据库管理类
 */
public class DbManager {

    private final static String logTag = "QXDbManager";
    private static final String DB_NAME = "qx_user"; // 数据库名称
    private static final int SCHEMA_VERSION = 5; // 数据库版本

    private static DbManager instance;
    /**
     * Static, so one copy serves the whole process; null means either not loaded yet or no user,
     * and in both cases the readers query the database.
     */
    private static UserInfoEntity cachedUserInfo;
    /**
     * Set by initRealm or, when that has not run, built lazily by getRealm with the same settings.
     */
    private RealmConfiguration realmConfig = null;

    private DbManager() {
    }

    public static DbManager getInstance() {
        if (instance == null) {
            instance = new DbManager();
        }
        return instance;
    }

    /**
     * Each call opens a new Realm instance that the caller must close; every caller in this class
     * closes it in a finally block.
     */
    private Realm getRealm() {
        if (realmConfig == null) {
            realmConfig = new RealmConfiguration.Builder().name(DB_NAME).deleteRealmIfMigrationNeeded().schemaVersion(SCHEMA_VERSION).migration(new RealmMigration() {
                @Override
                public void migrate(DynamicRealm dynamicRealm, long oldVersion, long newVersion) {
                    Logger.debug(logTag, "LoginUserDb need migrate, oldVersion = " + oldVersion + ", newVersion = " + newVersion);
                }
            }).build();
        }
        return Realm.getInstance(realmConfig);
    }

    /**
     * 删除用户信息
     */
    public void deleteLoginUserInfo() {
        Logger.debug(logTag, "deleteLoginUserInfo() ");
        Realm userRealm = getRealm();
        try {
            userRealm.beginTransaction();
            // Removes every row of the table, not only the current user's; the cache is left
            // untouched, so onLogout clears it separately.
            userRealm.delete(LoginUserTable.class);
            userRealm.commitTransaction();
        } catch (Exception e) {
            Logger.error(logTag, "deleteLoginUserInfo failed, " + e.toString());
        } finally {
            userRealm.close();
        }
    }

    /**
     * 获取用户信息
     */
    public UserInfoEntity getLoginUserInfo() {
        // Only a non-null cache short-circuits; a null result below is stored as null, so with no
        // user every call queries again.
        if (cachedUserInfo != null) {
            return cachedUserInfo;
        }
        UserInfoEntity userInfo = null;
        Realm userRealm = getRealm();
        try {
            // Picks the first row whose token is non-empty; a saved user with an empty token reads
            // as no user at all.
            LoginUserTable user = userRealm.where(LoginUserTable.class).isNotEmpty("token").findFirst();
            if (user != null) {
                // The entity is built here, before the finally block closes the Realm that owns
                // user.
                userInfo = new UserInfoEntity(user);
            }
        } catch (Exception e) {
            Logger.error(logTag, "getLoginUserInfo failed, " + e.toString());
        } finally {
            userRealm.close();
        }
        cachedUserInfo = userInfo;
        return userInfo;
    }

    /**
     * 获取token
     */
    public String getToken() {
        // Returns the empty string, never null, when there is no user or the token is empty.
        if (cachedUserInfo == null) {
            cachedUserInfo = getLoginUserInfo();
        }
        if (cachedUserInfo != null && !TextUtils.isEmpty(cachedUserInfo.getToken())) {
            return cachedUserInfo.getToken();
        }
        return "";
    }

    /**
     * Replaces any configuration that getRealm may already have built, using identical settings.
     */
    public void initRealm(Context context) {
        Realm.init(context);
        realmConfig = new RealmConfiguration.Builder().name(DB_NAME).deleteRealmIfMigrationNeeded().schemaVersion(SCHEMA_VERSION).migration(new RealmMigration() {
            @Override
            public void migrate(DynamicRealm dynamicRealm, long oldVersion, long newVersion) {
                Logger.debug(logTag, "LoginUserDb need migrate, oldVersion = " + oldVersion + ", newVersion = " + newVersion);
            }
        }).build();
    }

    /**
     * 判断用户是否登陆
     */
    public boolean isLoggedIn() {
        if (cachedUserInfo == null) {
            cachedUserInfo = getLoginUserInfo();
        }
        // Both mobile and token must be non-empty; a user with a token but no mobile counts as
        // logged out.
        if (cachedUserInfo != null && !TextUtils.isEmpty(cachedUserInfo.getMobile()) && !TextUtils.isEmpty(cachedUserInfo.getToken())) {
            return true;
        }
        return false;
    }

    /**
     * 退出登录
     */
    public void onLogout() {
        Logger.debug(logTag, "onLogout() ");
        // The cache is cleared first so later reads go to the emptied table instead of returning
        // the old user; the posted event carries no data.
        cachedUserInfo = null;
        deleteLoginUserInfo();
        EventEntity<UserInfoEntity> event = new EventEntity<>(UserInfoEntity.class, EventType.UPDATE);
        EventBusHelper.post(event);

    }

    /**
     * 保存用户信息
     */
    public void saveOrUpdateLoginUserInfo(UserInfoEntity userInfoEntity) {
        Logger.debug(logTag, "saveOrUpdateLoginUserInfo() userInfoEntity = " + userInfoEntity);
        if (userInfoEntity == null) {
            Logger.debug(logTag, "saveOrUpdateLoginUserInfo() failed, data is null.");
            return;
        }
        // The cache takes the new entity before the write, so readers see it even if the write
        // throws and is only logged; the event below is posted in both cases.
        cachedUserInfo = userInfoEntity;
        Realm userRealm = getRealm();
        try {
            userRealm.beginTransaction();
            // copyToRealmOrUpdate replaces a row with the same primary key or inserts a new one.
            userRealm.copyToRealmOrUpdate(userInfoEntity.getDbTable());
            userRealm.commitTransaction();
        } catch (Exception e) {
            Logger.error(logTag, "saveOrUpdateLoginUserInfo failed, " + e.toString());
        } finally {
            userRealm.close();
        }
        EventEntity<UserInfoEntity> event = new EventEntity<>(UserInfoEntity.class, EventType.UPDATE);
        event.setData(userInfoEntity);
        EventBusHelper.post(event);
    }

    /**
     * 更新token
     *
     * @param token 用户token
     */
    public void updateToken(String token) {
        Logger.debug(logTag, "updateToken() token = " + token);
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // With no cached user the token is stored nowhere; when it equals the cached token nothing
        // is written or posted.
        if (cachedUserInfo != null && !token.equals(cachedUserInfo.getToken())) {
            cachedUserInfo.setToken(token);
            saveOrUpdateLoginUserInfo(cachedUserInfo);
        }
        // Runs for every non-empty token, even when nothing was saved above.
        WebCookieManager.getInstance().syncTokenCookie();
    }
}
