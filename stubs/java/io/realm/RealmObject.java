/*
 * Stand-in for Realm Java's io.realm.RealmObject (io.realm:realm-android-library): the base class
 * of the app's stored models.
 */
package io.realm;

public abstract class RealmObject implements RealmModel {
}
