/*
 * Stand-in for Realm Java's io.realm.RealmResults (io.realm:realm-android-library): the live
 * answer of a query. It is run again after every commit to its store. An async answer is loaded
 * on the looper of the thread that asked for it (or by load()), and its listeners are then told;
 * listeners are told again after each later commit.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private final Handler handler;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();
    private List<E> rows = new ArrayList<>();
    private boolean loaded;

    RealmResults(RealmQuery<E> query, boolean sync) {
        this.query = query;
        handler = Looper.myLooper() == null ? null : new Handler(Looper.myLooper());
        query.realm.store.results.add(new WeakReference<>(this));
        if (sync) {
            load();
        } else {
            // Without a looper this loads at once; Realm refuses async queries there.
            notifyListeners();
        }
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean load() {
        if (!loaded) {
            rows = query.evaluate();
            loaded = true;
        }
        return true;
    }

    void refresh() {
        if (loaded) {
            rows = query.evaluate();
        }
    }

    /** Loads the rows if need be and calls the listeners, on this thread's looper when it has one. */
    void notifyListeners() {
        Runnable delivery = () -> {
            load();
            for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
                if (listeners.contains(listener)) {
                    listener.onChange(this);
                }
            }
        };
        if (handler == null) {
            delivery.run();
        } else {
            handler.post(delivery);
        }
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        // Null and looper-less threads are accepted; Realm throws for both.
        listeners.add(listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
    }

    public boolean deleteAllFromRealm() {
        query.realm.checkInTransaction();
        if (rows.isEmpty()) {
            return false;
        }
        Set<Object> deleted = Collections.newSetFromMap(new IdentityHashMap<>());
        deleted.addAll(rows);
        query.realm.store.table(query.clazz).removeIf(deleted::contains);
        rows = new ArrayList<>();
        return true;
    }
}
