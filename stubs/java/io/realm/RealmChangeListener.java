/*
 * Stand-in for Realm Java's io.realm.RealmChangeListener (io.realm:realm-android-library): told
 * when the results it listens to are loaded or the store they come from changes.
 */
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
