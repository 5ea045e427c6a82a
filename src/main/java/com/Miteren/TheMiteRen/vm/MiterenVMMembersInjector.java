package com.Miteren.TheMiteRen.vm;

import com.Miteren.TheMiteRen.bluetooth.MiterenScanner;
import com.Miteren.TheMiteRen.data.MiterenRepository;
import com.Miteren.TheMiteRen.data.AppPreferences;
import com.Miteren.TheMiteRen.network.MiterenApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the four injected MiterenVM fields from their providers.
 */
public final class MiterenVMMembersInjector implements MembersInjector {
  private Provider<MiterenApiService> apiProvider;
  private Provider<AppPreferences> prefsProvider;
  private Provider<MiterenScanner> scannerProvider;
  private Provider<MiterenRepository> repositoryProvider;

  @Override
  public void injectMembers(Object miterenVM) {
    // The argument is cast to MiterenVM, so any other type throws ClassCastException.
    injectFields((MiterenVM)miterenVM);
  }

  public void injectFields(MiterenVM miterenVM) {
    // Each provider is asked once per injection, in the order api, prefs, scanner, repository.
    injectApi(miterenVM, apiProvider.get());
    injectPrefs(miterenVM, prefsProvider.get());
    injectScanner(miterenVM, scannerProvider.get());
    injectRepository(miterenVM, repositoryProvider.get());
  }

  public static void injectApi(MiterenVM instance, MiterenApiService api) {
    instance.api = api;
  }

  public static void injectPrefs(MiterenVM instance, AppPreferences prefs) {
    instance.prefs = prefs;
  }

  public static void injectScanner(MiterenVM instance, MiterenScanner scanner) {
    instance.scanner = scanner;
  }

  public static void injectRepository(MiterenVM instance, MiterenRepository repository) {
    instance.repository = repository;
  }
}
