/*
 * Stand-in for Realm Java's io.realm.RealmModel (io.realm:realm-android-library): the mark of a
 * class whose objects a Realm can store.
 */
package io.realm;

public interface RealmModel {
}
