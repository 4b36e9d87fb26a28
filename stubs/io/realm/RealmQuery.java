/*
 * Stand-in for Realm's io.realm.RealmQuery over the in-memory store: conditions on fields named
 * as in the model class (read through reflection), all of which a row must meet.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Realm.Store store;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Condition> conditions = new ArrayList<>();

    private interface Condition {
        boolean test(Object fieldValue);
    }

    RealmQuery(Realm.Store store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    private RealmQuery<E> add(String fieldName, Condition condition) {
        fields.add(Realm.field(clazz, fieldName));
        conditions.add(condition);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, final String value) {
        return add(fieldName, new Condition() {
            @Override
            public boolean test(Object fieldValue) {
                return value == null ? fieldValue == null : value.equals(fieldValue);
            }
        });
    }

    public RealmQuery<E> greaterThan(String fieldName, final long value) {
        return add(fieldName, new Condition() {
            @Override
            public boolean test(Object fieldValue) {
                return fieldValue != null && ((Number) fieldValue).longValue() > value;
            }
        });
    }

    public RealmQuery<E> lessThan(String fieldName, final long value) {
        return add(fieldName, new Condition() {
            @Override
            public boolean test(Object fieldValue) {
                return fieldValue != null && ((Number) fieldValue).longValue() < value;
            }
        });
    }

    public RealmQuery<E> isNotEmpty(String fieldName) {
        return add(fieldName, new Condition() {
            @Override
            public boolean test(Object fieldValue) {
                // Any non-null field whose toString is not empty matches, so a numeric 0 counts as
                // not empty, while Realm accepts only string, binary and list fields here.
                return fieldValue != null && fieldValue.toString().length() > 0;
            }
        });
    }

    public E findFirst() {
        List<E> rows = matches();
        return rows.isEmpty() ? null : Realm.copy(rows.get(0));
    }

    public RealmResults<E> findAll() {
        // The rows are fixed when findAll runs and later writes don't show up, unlike Realm's
        // RealmResults, which is live and follows changes.
        return new RealmResults<>(store, clazz, matches());
    }

    /**
     * The stored rows (not copies) that meet every condition.
     */
    private List<E> matches() {
        List<E> found = new ArrayList<>();
        store.lock.lock();
        try {
            for (RealmObject row : store.table(clazz)) {
                boolean match = true;
                for (int i = 0; i < conditions.size() && match; i++) {
                    match = conditions.get(i).test(Realm.value(fields.get(i), row));
                }
                if (match) {
                    found.add(clazz.cast(row));
                }
            }
        } finally {
            store.lock.unlock();
        }
        return found;
    }
}
