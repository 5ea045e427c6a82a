/*
 * Sets the single web service field of a SharerListVM from a provider. injectMembers delegates to
 * injectFields, which calls the static setter with the provider's value.
 */
package com.Miteren.TheMiteRen.vm;

import com.Miteren.TheMiteRen.network.MiterenApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SharerListVMMembersInjector implements MembersInjector<SharerListVM> {
  private Provider<MiterenApiService> webServiceManagerProvider;

  public SharerListVMMembersInjector(Provider<MiterenApiService> webServiceManagerProvider) {
    this.webServiceManagerProvider = webServiceManagerProvider;
  }

  @Override
  public void injectMembers(SharerListVM instance) {
    injectFields(instance);
  }

  public void injectFields(SharerListVM instance) {
    setWebServiceManager(instance, webServiceManagerProvider.get());
  }

  /**
   * Writes the field directly, so it can also be used without a provider.
   */
  public static void setWebServiceManager(SharerListVM instance,
      MiterenApiService webServiceManager) {
    instance.webServiceManager = webServiceManager;
  }
}
