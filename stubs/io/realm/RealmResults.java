/*
 * Stand-in for Realm's io.realm.RealmResults: the rows a query found in the in-memory store, read
 * out as copies; deleteAllFromRealm removes those rows from the store.
 */
package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm.Store store;
    private final Class<E> clazz;
    private final List<E> rows;

    RealmResults(Realm.Store store, Class<E> clazz, List<E> rows) {
        this.store = store;
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        return Realm.copy(rows.get(location));
    }

    @Override
    public int size() {
        // Fixed at query time, so rows written afterwards never change this count, unlike Realm's
        // live results.
        return rows.size();
    }

    public boolean deleteAllFromRealm() {
        store.checkInTransaction();
        if (rows.isEmpty()) {
            return false;
        }
        Set<Object> deleted = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        deleted.addAll(rows);
        for (Iterator<RealmObject> it = store.table(clazz).iterator(); it.hasNext(); ) {
            if (deleted.contains(it.next())) {
                it.remove();
            }
        }
        rows.clear();
        return true;
    }
}
