/*
 * Stand-in for Realm Java's io.realm.internal.RealmObjectProxy (io.realm:realm-android-library):
 * the interface of the managed subclasses Realm generates. The in-memory stand-in stores plain
 * model objects, so no class implements it here.
 */
package io.realm.internal;

import io.realm.RealmModel;

public interface RealmObjectProxy extends RealmModel {
    void realm$injectObjectContext();
}
