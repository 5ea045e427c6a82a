/*
 * Fills the four injected fields of an AccountVM from providers handed in at construction.
 * injectMembers delegates to injectFields, which calls one static setter per field. The setters
 * write the fields directly, which is why this class shares the AccountVM package. The static
 * setters can also be called alone to set a single dependency.
 */
package com.Miteren.TheMiteRen.vm;

import com.Miteren.TheMiteRen.connection.MiterenScanner;
import com.Miteren.TheMiteRen.network.MiterenApiService;
import com.Miteren.TheMiteRen.inject.MiterenRepository;
import com.Miteren.TheMiteRen.inject.AppPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AccountVMMembersInjector implements MembersInjector<AccountVM> {
  private Provider<MiterenApiService> webServiceManagerProvider;

  private Provider<AppPreferences> prefsProvider;

  private Provider<MiterenScanner> scannerProvider;

  private Provider<MiterenRepository> historyRepositoryProvider;

  public AccountVMMembersInjector(Provider<MiterenApiService> webServiceManagerProvider,
      Provider<AppPreferences> prefsProvider,
      Provider<MiterenScanner> scannerProvider,
      Provider<MiterenRepository> historyRepositoryProvider) {
    this.webServiceManagerProvider = webServiceManagerProvider;
    this.prefsProvider = prefsProvider;
    this.scannerProvider = scannerProvider;
    this.historyRepositoryProvider = historyRepositoryProvider;
  }

  @Override
  public void injectMembers(AccountVM instance) {
    // Adds nothing beyond injectFields and only satisfies the MembersInjector contract.
    injectFields(instance);
  }

  public void injectFields(AccountVM instance) {
    // The fields are set in the order web service, preferences, scanner, then repository,
    // each from a new get() call on its provider.
    setWebServiceManager(instance, webServiceManagerProvider.get());
    setPrefs(instance, prefsProvider.get());
    setDeviceManager(instance, scannerProvider.get());
    setHistoryRepository(instance, historyRepositoryProvider.get());
  }

  public static void setWebServiceManager(AccountVM instance, MiterenApiService webServiceManager) {
    instance.webServiceManager = webServiceManager;
  }

  public static void setPrefs(AccountVM instance, AppPreferences prefs) {
    instance.prefs = prefs;
  }

  /**
   * setDeviceManager writes the field named scanner.
   */
  public static void setDeviceManager(AccountVM instance, MiterenScanner scanner) {
    instance.scanner = scanner;
  }

  public static void setHistoryRepository(AccountVM instance,
      MiterenRepository historyRepository) {
    instance.historyRepository = historyRepository;
  }
}
