/*
 * Stand-in for Realm Java's io.realm.Realm (io.realm:realm-android-library), whose storage engine
 * is native code that runs only on a phone. This one keeps the objects in memory: one store per
 * RealmConfiguration name, shared by every Realm opened with that configuration. Stored objects
 * are copies of what was written; queries run over them and copyFromRealm hands out copies again.
 */
package io.realm;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * No thread check: Realm throws when an instance is used off its thread.
 */
public class Realm {
    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, Store> stores = new HashMap<>();

    final Store store;
    /** The tables as they were when the write transaction began; null outside a transaction. */
    private Map<Class<?>, List<RealmModel>> snapshot;

    private Realm(Store store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        if (applicationContext == null) {
            applicationContext = context.getApplicationContext();
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(defaultConfiguration);
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        Store store = stores.get(configuration.getRealmFileName());
        if (store == null) {
            store = new Store();
            stores.put(configuration.getRealmFileName(), store);
        }
        return new Realm(store);
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (snapshot != null) {
                cancelTransaction();
            }
            throw e;
        }
    }

    /**
     * Checks only this instance: two Realms on one store can write at once, where Realm blocks the
     * second.
     */
    public void beginTransaction() {
        if (snapshot != null) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        snapshot = new HashMap<>();
        for (Map.Entry<Class<?>, List<RealmModel>> table : store.tables.entrySet()) {
            snapshot.put(table.getKey(), new ArrayList<>(table.getValue()));
        }
    }

    public void commitTransaction() {
        checkInTransaction();
        snapshot = null;
        store.changed();
    }

    public void cancelTransaction() {
        checkInTransaction();
        store.tables.clear();
        store.tables.putAll(snapshot);
        snapshot = null;
    }

    void checkInTransaction() {
        if (snapshot == null) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        checkInTransaction();
        // Null fails here with NullPointerException; Realm throws IllegalArgumentException.
        if (store.holds(object)) {
            return object;
        }
        E managed = copy(object);
        store.table(object.getClass()).add(managed);
        return managed;
    }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        List<E> managed = new ArrayList<>();
        for (E object : objects) {
            managed.add(copyToRealm(object));
        }
        return managed;
    }

    /** The models have no @PrimaryKey, so, as in Realm, each object is added as a new row. */
    public void insertOrUpdate(RealmModel object) {
        copyToRealm(object);
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        for (RealmModel object : objects) {
            insertOrUpdate(object);
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        store.table(clazz).clear();
    }

    public void deleteAll() {
        checkInTransaction();
        store.tables.clear();
    }

    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        // Any object is copied; Realm accepts only managed objects.
        return copy(realmObject);
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        List<E> copies = new ArrayList<>();
        for (E object : realmObjects) {
            copies.add(copy(object));
        }
        return copies;
    }

    /** A new object of the same class holding the same value in every non-static field. */
    @SuppressWarnings("unchecked")
    static <E> E copy(E object) {
        try {
            Class<?> c = object.getClass();
            E copy = (E) c.getDeclaredConstructor().newInstance();
            for (; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        // Shallow: referenced models and lists are shared, which Realm copies
                        // deeply.
                        field.set(copy, field.get(object));
                    }
                }
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot copy " + object.getClass().getName(), e);
        }
    }

    /** The objects of one configuration, by class, and the results that follow them. */
    static final class Store {
        final Map<Class<?>, List<RealmModel>> tables = new HashMap<>();
        final List<WeakReference<RealmResults<?>>> results = new ArrayList<>();

        List<RealmModel> table(Class<?> clazz) {
            List<RealmModel> table = tables.get(clazz);
            if (table == null) {
                table = new ArrayList<>();
                tables.put(clazz, table);
            }
            return table;
        }

        boolean holds(RealmModel object) {
            for (RealmModel stored : table(object.getClass())) {
                if (stored == object) {
                    return true;
                }
            }
            return false;
        }

        /** After a commit every live result is run again and its listeners are told. */
        void changed() {
            for (Iterator<WeakReference<RealmResults<?>>> it = results.iterator(); it.hasNext(); ) {
                RealmResults<?> result = it.next().get();
                if (result == null) {
                    it.remove();
                } else {
                    result.refresh();
                    result.notifyListeners();
                }
            }
        }
    }
}
