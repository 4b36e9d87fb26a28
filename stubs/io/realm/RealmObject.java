/*
 * Stand-in for Realm's io.realm.RealmObject (Realm's native library can't run here): the base
 * class of the app's stored models. The in-memory Realm stand-in keeps copies of them.
 */
package io.realm;

/**
 * Empty here, while Realm's class has instance methods such as isValid and deleteFromRealm.
 */
public abstract class RealmObject {
}
