/*
 * Fills the web service and repository fields of a HistoryVM from two providers. injectMembers
 * delegates to injectFields, which passes one provider value to each static setter in turn.
 */
package com.Miteren.TheMiteRen.vm;

import com.Miteren.TheMiteRen.network.MiterenApiService;
import com.Miteren.TheMiteRen.inject.MiterenRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HistoryVMMembersInjector implements MembersInjector<HistoryVM> {
  private Provider<MiterenApiService> webServiceManagerProvider;

  private Provider<MiterenRepository> historyRepositoryProvider;

  public HistoryVMMembersInjector(Provider<MiterenApiService> webServiceManagerProvider,
      Provider<MiterenRepository> historyRepositoryProvider) {
    this.webServiceManagerProvider = webServiceManagerProvider;
    this.historyRepositoryProvider = historyRepositoryProvider;
  }

  @Override
  public void injectMembers(HistoryVM instance) {
    injectFields(instance);
  }

  public void injectFields(HistoryVM instance) {
    // The service is set before the repository, each from a new get() call on its provider.
    setWebServiceManager(instance, webServiceManagerProvider.get());
    setHistoryRepository(instance, historyRepositoryProvider.get());
  }

  /**
   * Each static setter writes the field directly and can be used alone to replace one dependency.
   */
  public static void setHistoryRepository(HistoryVM instance, MiterenRepository historyRepository) {
    instance.historyRepository = historyRepository;
  }

  public static void setWebServiceManager(HistoryVM instance, MiterenApiService webServiceManager) {
    instance.webServiceManager = webServiceManager;
  }
}
