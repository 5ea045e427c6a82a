/*
 * Stand-in for Realm Java's io.realm.RealmQuery (io.realm:realm-android-library): conditions on
 * the model's fields (by their Java field names), run over the in-memory store of its Realm.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmModel> {
    final Realm realm;
    final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        // No type check: a value of another type never matches; Realm throws.
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return add(fieldName, v -> v != null);
    }

    public RealmQuery<E> isNull(String fieldName) {
        return add(fieldName, v -> v == null);
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> test) {
        Field field = null;
        // Dotted link paths are not followed, unlike Realm.
        for (Class<?> c = clazz; field == null && c != Object.class; c = c.getSuperclass()) {
            try {
                field = c.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        if (field == null) {
            throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '" + clazz.getSimpleName() + "'.");
        }
        field.setAccessible(true);
        Field column = field;
        conditions.add(object -> {
            try {
                return test.test(column.get(object));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        return this;
    }

    /** The stored objects of the class that meet every condition, in the order they were stored. */
    @SuppressWarnings("unchecked")
    List<E> evaluate() {
        List<E> rows = new ArrayList<>();
        next:
        for (RealmModel object : realm.store.table(clazz)) {
            for (Predicate<Object> condition : conditions) {
                if (!condition.test(object)) {
                    continue next;
                }
            }
            rows.add((E) object);
        }
        return rows;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, true);
    }

    public RealmResults<E> findAllAsync() {
        return new RealmResults<>(this, false);
    }

    public E findFirst() {
        List<E> rows = evaluate();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
