/*
 * Provides the default-configuration Realm, scoped so one component reuses a single instance.
 */
package com.Miteren.TheMiteRen.inject;

import dagger.Provides;

import io.realm.Realm;

import javax.inject.Singleton;

@dagger.Module
public class RealmModule {
    @Provides
    @Singleton
    Realm provideRealm() {
        return Realm.getDefaultInstance();
    }
}
