package com.Miteren.TheMiteRen.inject;

import dagger.internal.Factory;

import io.realm.Realm;

import javax.inject.Provider;

/**
 * A new MiterenRepository is built on every get(); only the Realm handed to it comes from the
 * provider.
 */
public final class RealmStoreFactory implements Factory<MiterenRepository> {
    private final Provider<Realm> realmProvider;

    @Override
    public MiterenRepository get() {
        return provide();
    }
    public RealmStoreFactory(Provider<Realm> realmProvider) {
        this.realmProvider = realmProvider;
    }

    public MiterenRepository provide() {
        return provideFrom(realmProvider);
    }

    public static MiterenRepository provideFrom(Provider<Realm> realmProvider) {
        // If the Realm provider is scoped as a singleton, every repository built here shares that
        // same instance.
        return new MiterenRepository(realmProvider.get());
    }

    public static RealmStoreFactory create(Provider<Realm> realmProvider) {
        return new RealmStoreFactory(realmProvider);
    }
}
