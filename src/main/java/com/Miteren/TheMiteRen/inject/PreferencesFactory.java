/*
 * Dagger factory that yields AppPreferences. get() goes through provide() and provideFrom(), which
 * fetches a Context from the provider on every call and hands it to
 * PreferencesModule.providePreferences.
 */
package com.Miteren.TheMiteRen.inject;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PreferencesFactory implements Factory<AppPreferences> {
    private final PreferencesModule module;
    /**
     * A Context is requested on each get(), but because the module returns the shared
     * AppPreferences instance, only the first Context ever used matters.
     */
    private final Provider<Context> contextProvider;

    @Override
    public AppPreferences get() {
        return provide();
    }
    public PreferencesFactory(PreferencesModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public AppPreferences provide() {
        return provideFrom(module, contextProvider);
    }

    public static AppPreferences provideFrom(PreferencesModule module, Provider<Context> contextProvider) {
        return providePreferencesChecked(module, contextProvider.get());
    }

    public static PreferencesFactory create(PreferencesModule module, Provider<Context> contextProvider) {
        return new PreferencesFactory(module, contextProvider);
    }

    /**
     * Dagger's checkNotNull throws NullPointerException with this message if the module returns
     * null, so callers of get() never receive null.
     */
    public static AppPreferences providePreferencesChecked(PreferencesModule module, Context context) {
        return Preconditions.checkNotNull(module.providePreferences(context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
