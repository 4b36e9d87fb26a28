/*
 * Stand-in for the interface that Realm's processor generates for bean.db.CacheDataTable: its
 * column accessors, which the model class implements over its own fields.
 */
package io.realm;

public interface com_jaltetix_wifi_bean_db_CacheDataTableRealmProxyInterface {

    String realmGet$className();

    void realmSet$className(String value);

    String realmGet$data();

    void realmSet$data(String value);

    String realmGet$tag();

    void realmSet$tag(String value);

    long realmGet$maxAge();

    void realmSet$maxAge(long value);

    long realmGet$expires();

    void realmSet$expires(long value);

    long realmGet$cacheTime();

    void realmSet$cacheTime(long value);
}
