/*
 * Stand-in for Realm's io.realm.internal.RealmObjectProxy: the interface of the proxies that
 * Realm's processor generates. The in-memory stand-in makes no proxies, so nothing implements it.
 */
package io.realm.internal;

/**
 * Declares only realm$injectObjectContext, while Realm's interface also has realmGet$proxyState.
 */
public interface RealmObjectProxy {

    void realm$injectObjectContext();
}
