/*
 * Sets the web service and preferences fields of a SharerVM from two providers. injectMembers
 * delegates to injectFields, which calls one static setter per field with a value from its
 * provider.
 */
package com.Miteren.TheMiteRen.vm;

import com.Miteren.TheMiteRen.network.MiterenApiService;
import com.Miteren.TheMiteRen.inject.AppPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SharerVMMembersInjector implements MembersInjector<SharerVM> {
  private Provider<MiterenApiService> webServiceManagerProvider;

  private Provider<AppPreferences> prefsProvider;

  public SharerVMMembersInjector(Provider<MiterenApiService> webServiceManagerProvider,
      Provider<AppPreferences> prefsProvider) {
    this.webServiceManagerProvider = webServiceManagerProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public void injectMembers(SharerVM instance) {
    injectFields(instance);
  }

  public void injectFields(SharerVM instance) {
    // The service is set first, then preferences, each from a new get() call on its provider.
    setWebServiceManager(instance, webServiceManagerProvider.get());
    setPrefs(instance, prefsProvider.get());
  }

  /**
   * Each static setter writes the field directly and can be used alone to replace one dependency.
   */
  public static void setPrefs(SharerVM instance, AppPreferences prefs) {
    instance.prefs = prefs;
  }

  public static void setWebServiceManager(SharerVM instance, MiterenApiService webServiceManager) {
    instance.webServiceManager = webServiceManager;
  }
}
