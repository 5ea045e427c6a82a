package com.Miteren.TheMiteRen.api;

import com.Miteren.TheMiteRen.inject.AppPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RemoteDeviceSourceFactory implements Factory<DeviceSource> {
  private final ClientModule module;
  private final Provider<AppPreferences> prefsProvider;

  public RemoteDeviceSourceFactory(ClientModule module, Provider<AppPreferences> prefsProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public DeviceSource get() {
    return Preconditions.checkNotNull(module.provideRemoteDeviceSource(prefsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RemoteDeviceSourceFactory create(ClientModule module, Provider<AppPreferences> prefsProvider) {
    return new RemoteDeviceSourceFactory(module, prefsProvider);
  }
}
