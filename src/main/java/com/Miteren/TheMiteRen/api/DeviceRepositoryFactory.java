package com.Miteren.TheMiteRen.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.Miteren.TheMiteRen.App;
import com.Miteren.TheMiteRen.network.MiterenApiService;

import java.lang.reflect.Proxy;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds the app's MiterenApiService: each call goes to the remote source while the phone has a
 * network (connected or connecting), else to the local one.
 */
public final class DeviceRepositoryFactory implements Factory<MiterenApiService> {
  private final Provider<DeviceSource> localProvider;
  private final Provider<DeviceSource> remoteProvider;

  public DeviceRepositoryFactory(Provider<DeviceSource> localProvider, Provider<DeviceSource> remoteProvider) {
    this.localProvider = localProvider;
    this.remoteProvider = remoteProvider;
  }

  @Override
  public MiterenApiService get() {
    return (MiterenApiService) Proxy.newProxyInstance(MiterenApiService.class.getClassLoader(), new Class<?>[] {MiterenApiService.class},
        (proxy, method, args) -> method.invoke((isNetworkAvailable() ? remoteProvider : localProvider).get().getService(), args));
  }

  private static boolean isNetworkAvailable() {
    NetworkInfo activeNetworkInfo = ((ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
  }

  public static DeviceRepositoryFactory create(Provider<DeviceSource> localProvider, Provider<DeviceSource> remoteProvider) {
    return new DeviceRepositoryFactory(localProvider, remoteProvider);
  }
}
