/*
 * Builds the application-level object graph in Dagger's style: initialize wires factories into
 * providers in dependency order, and the four getters hand out what those providers return. Every
 * provider except the context one is wrapped in DoubleCheck, so its object is created on first get
 * and then reused for the life of this component. Only the Builder can construct it, and build
 * refuses to run without an AppModule.
 */
package com.Miteren.TheMiteRen.component;

import com.Miteren.TheMiteRen.network.MiterenApiService;
import com.Miteren.TheMiteRen.api.ClientModule;
import com.Miteren.TheMiteRen.api.DeviceRepositoryFactory;
import com.Miteren.TheMiteRen.api.DeviceSource;
import com.Miteren.TheMiteRen.api.LocalDeviceSourceFactory;
import com.Miteren.TheMiteRen.api.RemoteDeviceSourceFactory;
import com.Miteren.TheMiteRen.connection.MiterenScanner;
import com.Miteren.TheMiteRen.connection.MiterenScannerFactory;
import com.Miteren.TheMiteRen.module.AppModule;
import com.Miteren.TheMiteRen.module.ContextFactory;
import com.Miteren.TheMiteRen.inject.MiterenRepository;
import com.Miteren.TheMiteRen.inject.AppPreferences;
import com.Miteren.TheMiteRen.inject.PreferencesFactory;
import com.Miteren.TheMiteRen.inject.PreferencesModule;
import com.Miteren.TheMiteRen.inject.RealmFactory;
import com.Miteren.TheMiteRen.inject.RealmModule;
import com.Miteren.TheMiteRen.inject.RealmStoreFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.realm.Realm;

import javax.inject.Provider;

public final class AppComponentImpl implements AppComponent {
	private Provider<AppPreferences> preferencesProvider;

	private Provider<DeviceSource> localDeviceSourceProvider;

	private Provider<DeviceSource> remoteDeviceSourceProvider;

	private Provider<MiterenApiService> deviceRepositoryProvider;

	private Provider<Realm> realmProvider;

	private Provider<MiterenRepository> storageProvider;

	private Provider<MiterenScanner> bluetoothHelperProvider;

	/**
	 * Not cached: each use calls provideContext on the module again.
	 */
	private ContextFactory contextFactory;

	private AppComponentImpl(Builder builder) {
		initialize(builder);
	}

	public static Builder builder() {
		return new Builder();
	}

	private void initialize(final Builder builder) {

		this.contextFactory = ContextFactory.create(builder.appModule);
		// Created before the two device sources because both of their factories take it.
		this.preferencesProvider = DoubleCheck.provider(PreferencesFactory.create(builder.preferencesModule, contextFactory));
		this.localDeviceSourceProvider = DoubleCheck.provider(LocalDeviceSourceFactory.create(builder.clientModule, preferencesProvider));
		this.remoteDeviceSourceProvider = DoubleCheck.provider(RemoteDeviceSourceFactory.create(builder.clientModule, preferencesProvider));
		// Both sources are scoped, so the repository and any other consumer share the same two
		// source instances.
		this.deviceRepositoryProvider = DoubleCheck.provider(DeviceRepositoryFactory.create(localDeviceSourceProvider, remoteDeviceSourceProvider));

		// The storage chain is separate from the network chain, and the Realm provider feeds only
		// the store.
		this.realmProvider = DoubleCheck.provider(RealmFactory.create(builder.storageModule));
		this.storageProvider = DoubleCheck.provider(RealmStoreFactory.create(realmProvider));
		this.bluetoothHelperProvider = DoubleCheck.provider(MiterenScannerFactory.create(contextFactory));
	}

	@Override
	public MiterenApiService getDeviceRepository() {
		return deviceRepositoryProvider.get();
	}

	@Override
	public AppPreferences getPreferences() {
		return preferencesProvider.get();
	}

	@Override
	public MiterenRepository getStorage() {
		return storageProvider.get();
	}

	@Override
	public MiterenScanner getScanner() {
		return bluetoothHelperProvider.get();
	}

	public static final class Builder {
		private AppModule appModule;
		private PreferencesModule preferencesModule;
		private ClientModule clientModule;
		private RealmModule storageModule;

		private Builder() {
		}

		/**
		 * appModule is the only required module. The other three are created with no-arg
		 * constructors when unset, and this Builder has no setter for them.
		 */
		public AppComponent build() {
			if (appModule == null) {
				throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
			}
			if (preferencesModule == null) {
				this.preferencesModule = new PreferencesModule();
			}
			if (clientModule == null) {
				this.clientModule = new ClientModule();
			}
			if (storageModule == null) {
				this.storageModule = new RealmModule();
			}
			return new AppComponentImpl(this);
		}

		/**
		 * Null is rejected at once with NullPointerException, so build fails only when this setter
		 * was never called.
		 */
		public Builder appModule(AppModule appModule) {
			this.appModule = Preconditions.checkNotNull(appModule);
			return this;
		}
	}
}
