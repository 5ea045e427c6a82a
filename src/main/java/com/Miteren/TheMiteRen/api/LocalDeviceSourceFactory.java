package com.Miteren.TheMiteRen.api;

import com.Miteren.TheMiteRen.inject.AppPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LocalDeviceSourceFactory implements Factory<DeviceSource> {
  private final ClientModule module;
  private final Provider<AppPreferences> prefsProvider;

  public LocalDeviceSourceFactory(ClientModule module, Provider<AppPreferences> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public DeviceSource get() {
    return Preconditions.checkNotNull(module.provideLocalDeviceSource(prefsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static LocalDeviceSourceFactory create(ClientModule module, Provider<AppPreferences> prefsProvider) {
    return new LocalDeviceSourceFactory(module, prefsProvider);
  }
}
