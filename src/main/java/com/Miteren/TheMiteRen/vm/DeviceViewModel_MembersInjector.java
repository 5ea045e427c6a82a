package com.Miteren.TheMiteRen.vm;

import com.Miteren.TheMiteRen.bluetooth.DeviceScanner;
import com.Miteren.TheMiteRen.data.AppPreferences;
import com.Miteren.TheMiteRen.data.DeviceRepository;
import com.Miteren.TheMiteRen.network.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets each injected field of DeviceViewModel from its provider. Each provider's get is called
 * once per injection, in field order.
 */
public final class DeviceViewModel_MembersInjector implements MembersInjector {
  private Provider<ApiService> api;

  private Provider<AppPreferences> session;

  private Provider<DeviceScanner> deviceManager;

  private Provider<DeviceRepository> repository;

  @Override
  public void injectMembers(Object instance) {
    injectMembersFields((DeviceViewModel) instance);
  }

  public void injectMembersFields(DeviceViewModel instance) {
    injectApi(instance, api.get());
    injectSession(instance, session.get());
    injectDeviceManager(instance, deviceManager.get());
    injectRepository(instance, repository.get());
  }

  public static void injectApi(DeviceViewModel instance, ApiService api) {
    instance.api = api;
  }

  public static void injectSession(DeviceViewModel instance, AppPreferences session) {
    instance.session = session;
  }

  public static void injectDeviceManager(
      DeviceViewModel instance, DeviceScanner deviceManager) {
    instance.deviceManager = deviceManager;
  }

  public static void injectRepository(DeviceViewModel instance, DeviceRepository repository) {
    instance.repository = repository;
  }
}
