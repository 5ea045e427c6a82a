package com.Miteren.TheMiteRen.inject;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.realm.u;

public final class RealmFactory implements Factory<u> {
    private final RealmModule module;

    @Override
    public u get() {
        return provide();
    }
    /**
     * Holds only the module; each get() calls the module again, so any caching comes from the
     * component's scoping.
     */
    public RealmFactory(RealmModule module) {
        this.module = module;
    }

    public u provide() {
        return provideFrom(module);
    }

    public static u provideFrom(RealmModule module) {
        return provideRealmChecked(module);
    }

    public static RealmFactory create(RealmModule module) {
        return new RealmFactory(module);
    }

    /**
     * Fails at injection with this message if the module returns null.
     */
    public static u provideRealmChecked(RealmModule module) {
        return Preconditions.checkNotNull(module.provideRealm(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
