/*
 * Wraps AppModule.provideContext as a Dagger Factory. get, getContext and the static proxy all end
 * in provideContextChecked, which calls the module on every request and throws
 * NullPointerException with a fixed message if the result is null. No result is cached.
 */
package com.Miteren.TheMiteRen.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextFactory implements Factory<Context> {
	private final AppModule module;

	public ContextFactory(AppModule module) {
		this.module = module;
	}

	@Override
	public Context get() {
		return getContext();
	}

	public Context getContext() {
		return proxyProvideContext(module);
	}

	public static ContextFactory create(AppModule module) {
		return new ContextFactory(module);
	}

	public static Context proxyProvideContext(AppModule instance) {
		return provideContextChecked(instance);
	}

	public static Context provideContextChecked(AppModule instance) {
		return Preconditions.checkNotNull(instance.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
	}
}
