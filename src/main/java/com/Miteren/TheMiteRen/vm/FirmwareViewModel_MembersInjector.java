/*
 * Sets the api field of a FirmwareViewModel: injectMembers casts the given object and calls
 * injectFields, which takes one service from the provider on each call and hands it to the static
 * injectApi.
 */
package com.Miteren.TheMiteRen.vm;

import com.Miteren.TheMiteRen.network.MiterenApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FirmwareViewModel_MembersInjector implements MembersInjector {
  private Provider<MiterenApiService> api;

  public FirmwareViewModel_MembersInjector(Provider<MiterenApiService> api) {
    this.api = api;
  }

  @Override
  public void injectMembers(Object instance) {
    injectFields((FirmwareViewModel) instance);
  }

  public void injectFields(FirmwareViewModel instance) {
    injectApi(instance, api.get());
  }

  public static void injectApi(FirmwareViewModel instance, MiterenApiService api) {
    instance.api = api;
  }
}
