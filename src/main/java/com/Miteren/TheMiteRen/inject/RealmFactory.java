/*
 * Dagger factory for Realm. Each get() asks RealmModule.provideRealm for the default Realm and,
 * through checkNotNull, throws NullPointerException with the given message rather than return
 * null.
 */
package com.Miteren.TheMiteRen.inject;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.realm.Realm;

public final class RealmFactory implements Factory<Realm> {
    private final RealmModule module;

    @Override
    public Realm get() {
        return provide();
    }
    public RealmFactory(RealmModule module) {
        this.module = module;
    }

    public Realm provide() {
        return provideFrom(module);
    }

    public static Realm provideFrom(RealmModule module) {
        return provideRealmChecked(module);
    }

    public static RealmFactory create(RealmModule module) {
        return new RealmFactory(module);
    }

    public static Realm provideRealmChecked(RealmModule module) {
        return Preconditions.checkNotNull(module.provideRealm(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
