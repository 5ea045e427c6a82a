/*
 * Sets the web service, preferences and repository fields of a HistoryItemVM from three providers.
 * injectMembers hands off to injectFields. injectFields takes a value from each provider and
 * passes it to a static setter that writes the field directly.
 */
package com.Miteren.TheMiteRen.vm;

import com.Miteren.TheMiteRen.network.MiterenApiService;
import com.Miteren.TheMiteRen.inject.MiterenRepository;
import com.Miteren.TheMiteRen.inject.AppPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HistoryItemVMMembersInjector implements MembersInjector<HistoryItemVM> {
  private Provider<MiterenApiService> webServiceManagerProvider;

  private Provider<AppPreferences> prefsProvider;

  private Provider<MiterenRepository> historyRepositoryProvider;

  public HistoryItemVMMembersInjector(Provider<MiterenApiService> webServiceManagerProvider,
      Provider<AppPreferences> prefsProvider,
      Provider<MiterenRepository> historyRepositoryProvider) {
    this.webServiceManagerProvider = webServiceManagerProvider;
    this.prefsProvider = prefsProvider;
    this.historyRepositoryProvider = historyRepositoryProvider;
  }

  @Override
  public void injectMembers(HistoryItemVM instance) {
    injectFields(instance);
  }

  public void injectFields(HistoryItemVM instance) {
    // Each provider is asked once per injection, in the order service, preferences, repository.
    setWebServiceManager(instance, webServiceManagerProvider.get());
    setPrefs(instance, prefsProvider.get());
    setHistoryRepository(instance, historyRepositoryProvider.get());
  }

  public static void setWebServiceManager(HistoryItemVM instance, MiterenApiService webServiceManager) {
    instance.webServiceManager = webServiceManager;
  }

  public static void setPrefs(HistoryItemVM instance, AppPreferences prefs) {
    instance.prefs = prefs;
  }

  public static void setHistoryRepository(HistoryItemVM instance,
      MiterenRepository historyRepository) {
    // Each static setter can also be called alone to replace one dependency.
    instance.historyRepository = historyRepository;
  }
}
