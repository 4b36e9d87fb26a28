/*
 * Stand-in for Realm's io.realm.Realm (its native library is built for Android devices only).
 * In memory: one store per database name, shared by every getInstance of that name, so a
 * transaction begun on one instance is committed on another. A write transaction holds the
 * store's lock (other threads wait for it), and closing with one still open rolls it back.
 * Rows are kept as copies: copied in on write and out on read. Upsert by the @PrimaryKey field.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {

    private static final Map<String, Store> stores = new HashMap<>();

    private final Store store;

    private Realm(Store store) {
        this.store = store;
    }

    /**
     * The stores live in memory: there are no files to find, so nothing is read from the context.
     */
    public static void init(Context context) {
    }

    /**
     * Realm confines instances to a thread and reference-counts them. Here each call gives a new
     * instance, which any thread may use.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (stores) {
            Store store = stores.get(configuration.getRealmFileName());
            if (store == null) {
                store = new Store();
                stores.put(configuration.getRealmFileName(), store);
            }
            return new Realm(store);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    public void beginTransaction() {
        store.begin();
    }

    public void commitTransaction() {
        store.commit();
    }

    /**
     * The result is a detached copy. In Realm, it is a managed object that follows later changes
     * to the stored row.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        store.checkInTransaction();
        Field key = primaryKey(object.getClass());
        E row = copy(object);
        Object id = value(key, row);
        List<RealmObject> rows = store.table(object.getClass());
        for (int i = 0; i < rows.size(); i++) {
            Object rowId = value(key, rows.get(i));
            if (id == null ? rowId == null : id.equals(rowId)) {
                rows.set(i, row);
                return copy(row);
            }
        }
        rows.add(row);
        return copy(row);
    }

    public void delete(Class<? extends RealmObject> clazz) {
        store.checkInTransaction();
        store.table(clazz).clear();
    }

    /**
     * Unlike Realm, the instance stays usable after close, and nothing is counted or released.
     * Only this thread's open transaction is rolled back.
     */
    public void close() {
        store.cancelOpenTransaction();
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz);
    }

    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != RealmObject.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
    }

    static Object value(Field field, Object row) {
        try {
            return field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new instance (through the no-arg constructor) holding the same field values.
     */
    @SuppressWarnings("unchecked")
    static <E> E copy(E row) {
        try {
            Constructor<?> constructor = row.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            E copy = (E) constructor.newInstance();
            for (Class<?> c = row.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(copy, field.get(row));
                    }
                }
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot copy " + row.getClass().getName(), e);
        }
    }

    /**
     * The rows of one database. Stored rows are never changed in place, only replaced or removed,
     * so a shallow copy of the tables is enough to roll a transaction back.
     */
    static final class Store {

        final ReentrantLock lock = new ReentrantLock();
        private Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
        /**
         * The tables as they were when the open write transaction began; null when none is open.
         */
        private Map<Class<?>, List<RealmObject>> beforeTransaction;

        void begin() {
            lock.lock();
            if (beforeTransaction != null) {
                lock.unlock();
                throw new IllegalStateException("The Realm is already in a write transaction.");
            }
            beforeTransaction = new HashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> entry : tables.entrySet()) {
                beforeTransaction.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
        }

        void commit() {
            checkInTransaction();
            beforeTransaction = null;
            lock.unlock();
        }

        void cancelOpenTransaction() {
            if (lock.isHeldByCurrentThread() && beforeTransaction != null) {
                tables = beforeTransaction;
                beforeTransaction = null;
                lock.unlock();
            }
        }

        void checkInTransaction() {
            if (!lock.isHeldByCurrentThread() || beforeTransaction == null) {
                throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
            }
        }

        /**
         * Call with the lock held.
         */
        List<RealmObject> table(Class<?> clazz) {
            List<RealmObject> rows = tables.get(clazz);
            if (rows == null) {
                rows = new ArrayList<>();
                tables.put(clazz, rows);
            }
            return rows;
        }
    }
}
