/*
 * Copies four dependencies into a MiterenViewModel's package-visible fields. injectMembers casts
 * the untyped instance and calls injectMembersFields, which asks each Provider for a value and
 * hands it to a static setter. Because the static setters take the value directly, a caller can
 * set one field without the others. Providers are asked at injection time, so a provider that is
 * not a singleton yields new objects for each instance injected.
 */
package com.Miteren.TheMiteRen.vm;

import com.Miteren.TheMiteRen.connection.MiterenScanner;
import com.Miteren.TheMiteRen.inject.AppPreferences;
import com.Miteren.TheMiteRen.inject.MiterenRepository;
import com.Miteren.TheMiteRen.network.MiterenApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets each injected field of MiterenViewModel from its provider. Each provider's get is called
 * once per injection, in field order.
 */
public final class MiterenViewModel_MembersInjector implements MembersInjector {
  private Provider<MiterenApiService> api;

  private Provider<AppPreferences> prefs;

  private Provider<MiterenScanner> deviceManager;

  private Provider<MiterenRepository> repository;

  public MiterenViewModel_MembersInjector(Provider<MiterenApiService> api,
      Provider<AppPreferences> prefs,
      Provider<MiterenScanner> deviceManager,
      Provider<MiterenRepository> repository) {
    this.api = api;
    this.prefs = prefs;
    this.deviceManager = deviceManager;
    this.repository = repository;
  }

  @Override
  public void injectMembers(Object instance) {
    // The raw MembersInjector type takes Object, so passing anything other than a MiterenViewModel
    // throws ClassCastException here.
    injectMembersFields((MiterenViewModel) instance);
  }

  public void injectMembersFields(MiterenViewModel instance) {
    injectApi(instance, api.get());
    injectPreferences(instance, prefs.get());
    injectDeviceManager(instance, deviceManager.get());
    injectRepository(instance, repository.get());
  }

  public static void injectApi(MiterenViewModel instance, MiterenApiService api) {
    instance.api = api;
  }

  public static void injectPreferences(MiterenViewModel instance, AppPreferences prefs) {
    instance.prefs = prefs;
  }

  public static void injectDeviceManager(
      MiterenViewModel instance, MiterenScanner deviceManager) {
    instance.deviceManager = deviceManager;
  }

  public static void injectRepository(MiterenViewModel instance, MiterenRepository repository) {
    instance.repository = repository;
  }
}
