/*
 * Fills MiterenVM's api, prefs, scanner and repository fields from the four providers given at
 * construction, following Dagger's MembersInjector contract. injectFields calls get() on each
 * provider in turn and passes the result to a static setter. The setter can assign the field
 * directly because it is in MiterenVM's package.
 */
package com.Miteren.TheMiteRen.vm;

import com.Miteren.TheMiteRen.connection.MiterenScanner;
import com.Miteren.TheMiteRen.inject.MiterenRepository;
import com.Miteren.TheMiteRen.inject.AppPreferences;
import com.Miteren.TheMiteRen.network.MiterenApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the four injected MiterenVM fields from their providers.
 */
public final class MiterenVMMembersInjector implements MembersInjector {
  /**
   * There is one provider per injected field; the constructor stores them and every injectFields
   * call reads them.
   */
  private Provider<MiterenApiService> apiProvider;
  private Provider<AppPreferences> prefsProvider;
  private Provider<MiterenScanner> scannerProvider;
  private Provider<MiterenRepository> repositoryProvider;

  public MiterenVMMembersInjector(Provider<MiterenApiService> apiProvider,
      Provider<AppPreferences> prefsProvider,
      Provider<MiterenScanner> scannerProvider,
      Provider<MiterenRepository> repositoryProvider) {
    this.apiProvider = apiProvider;
    this.prefsProvider = prefsProvider;
    this.scannerProvider = scannerProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public void injectMembers(Object miterenVM) {
    // The argument is cast to MiterenVM, so any other type throws ClassCastException.
    injectFields((MiterenVM)miterenVM);
  }

  /**
   * Each provider is queried again on every call, so whether instances are shared depends on how
   * the providers are bound.
   */
  public void injectFields(MiterenVM miterenVM) {
    setWebServiceManager(miterenVM, apiProvider.get());
    setPrefs(miterenVM, prefsProvider.get());
    setDeviceManager(miterenVM, scannerProvider.get());
    setRepository(miterenVM, repositoryProvider.get());
  }

  /**
   * The setters are static, so a caller can set one field on an existing instance without using
   * the providers.
   */
  public static void setWebServiceManager(MiterenVM instance, MiterenApiService api) {
    instance.api = api;
  }

  public static void setPrefs(MiterenVM instance, AppPreferences prefs) {
    instance.prefs = prefs;
  }

  public static void setDeviceManager(MiterenVM instance, MiterenScanner scanner) {
    instance.scanner = scanner;
  }

  public static void setRepository(MiterenVM instance, MiterenRepository repository) {
    instance.repository = repository;
  }
}
