/*
 * Binds AppPreferences through AppPreferences.getInstance, so injected and directly fetched
 * instances are the same object.
 */
package com.Miteren.TheMiteRen.inject;

import android.content.Context;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class PreferencesModule {
    @Provides
    @Singleton
    AppPreferences providePreferences(Context context) {
        return AppPreferences.getInstance(context);
    }
}
