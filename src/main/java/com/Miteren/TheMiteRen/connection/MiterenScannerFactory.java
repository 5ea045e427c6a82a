/*
 * A Dagger factory: each get() builds a new MiterenScanner with the Context the injected provider
 * gives at that moment. The static create() and provideInstance() let a component use it without
 * holding an instance.
 */
package com.Miteren.TheMiteRen.connection;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MiterenScannerFactory implements Factory<MiterenScanner> {
  private final Provider<Context> contextProvider;

  public MiterenScannerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MiterenScanner get() {
    return provideInstance(contextProvider);
  }

  public static MiterenScanner provideInstance(Provider<Context> contextProvider) {
    return new MiterenScanner(contextProvider.get());
  }

  public static MiterenScannerFactory create(Provider<Context> contextProvider) {
    return new MiterenScannerFactory(contextProvider);
  }
}
