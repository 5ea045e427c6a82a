/*
 * Implements the view-model injector by delegation. Each inject method hands the target to a
 * private helper, which asks the stored AppComponent for each dependency and passes it to that
 * type's members-injector setter. Nothing is cached here, so whether two view models share an
 * object depends on the AppComponent's getters. Each dependency is null-checked before it is set,
 * so a null stops the helper partway through and leaves the fields already set in place. The
 * Builder must be given an AppComponent before build.
 */
package com.Miteren.TheMiteRen.component;

import com.Miteren.TheMiteRen.vm.AccountVM;
import com.Miteren.TheMiteRen.vm.AccountVMMembersInjector;
import com.Miteren.TheMiteRen.vm.MiterenVM;
import com.Miteren.TheMiteRen.vm.MiterenVMMembersInjector;
import com.Miteren.TheMiteRen.vm.MiterenViewModel;
import com.Miteren.TheMiteRen.vm.MiterenViewModel_MembersInjector;
import com.Miteren.TheMiteRen.vm.FirmwareViewModel;
import com.Miteren.TheMiteRen.vm.FirmwareViewModel_MembersInjector;
import com.Miteren.TheMiteRen.vm.HistoryItemVM;
import com.Miteren.TheMiteRen.vm.HistoryItemVMMembersInjector;
import com.Miteren.TheMiteRen.vm.HistoryVM;
import com.Miteren.TheMiteRen.vm.HistoryVMMembersInjector;
import com.Miteren.TheMiteRen.vm.SharerListVM;
import com.Miteren.TheMiteRen.vm.SharerListVMMembersInjector;
import com.Miteren.TheMiteRen.vm.SharerVM;
import com.Miteren.TheMiteRen.vm.SharerVMMembersInjector;

import dagger.internal.Preconditions;

public final class ViewModelComponentImpl implements ViewModelComponent {
	/**
	 * The only state: set once from the Builder and read on every injection.
	 */
	private AppComponent appComponent;

	private ViewModelComponentImpl(Builder builder) {
		initialize(builder);
	}

	public static Builder builder() {
		return new Builder();
	}

	private void initialize(final Builder builder) {
		this.appComponent = builder.appComponent;
	}

	/**
	 * The helper's return value is discarded; injection works by mutating the passed instance.
	 */
	@Override
	public void inject(AccountVM accountVM) {
		requireAccountDependencies(accountVM);
	}

	@Override
	public void inject(MiterenVM miterenVM) {
		requireHomeDependencies(miterenVM);
	}

	@Override
	public void injectDeviceDetailViewModel(MiterenViewModel miterenViewModel) {
		requireDeviceDetailDependencies(miterenViewModel);
	}

	@Override
	public void inject(HistoryVM historyVM) {
		requireHistoryDependencies(historyVM);
	}

	@Override
	public void inject(HistoryItemVM historyItemVM) {
		requireHistoryItemDependencies(historyItemVM);
	}

	@Override
	public void inject(SharerListVM sharerListVM) {
		requireSharerListDependencies(sharerListVM);
	}

	@Override
	public void inject(SharerVM sharerVM) {
		requireSharerDependencies(sharerVM);
	}

	@Override
	public void injectFirmwareViewModel(FirmwareViewModel firmwareViewModel) {
		requireFirmwareDependencies(firmwareViewModel);
	}

	/**
	 * Fills all four AppComponent objects, in order: API service, preferences, scanner and
	 * storage.
	 */
	private AccountVM requireAccountDependencies(AccountVM instance) {
		// The message appears only if the getter returns null; checkNotNull then throws
		// NullPointerException and the setters below do not run.
		AccountVMMembersInjector.setWebServiceManager(instance, Preconditions.checkNotNull(appComponent.getDeviceRepository(), "Cannot return null from a non-@Nullable component method"));
		AccountVMMembersInjector.setPrefs(instance, Preconditions.checkNotNull(appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method"));
		AccountVMMembersInjector.setDeviceManager(instance, Preconditions.checkNotNull(appComponent.getScanner(), "Cannot return null from a non-@Nullable component method"));
		AccountVMMembersInjector.setHistoryRepository(instance, Preconditions.checkNotNull(appComponent.getStorage(), "Cannot return null from a non-@Nullable component method"));
		return instance;
	}

	/**
	 * Same four dependencies as the account model, set through MiterenVM's own injector; storage
	 * goes to setRepository here.
	 */
	private MiterenVM requireHomeDependencies(MiterenVM instance) {
		MiterenVMMembersInjector.setWebServiceManager(instance, Preconditions.checkNotNull(appComponent.getDeviceRepository(), "Cannot return null from a non-@Nullable component method"));
		MiterenVMMembersInjector.setPrefs(instance, Preconditions.checkNotNull(appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method"));
		MiterenVMMembersInjector.setDeviceManager(instance, Preconditions.checkNotNull(appComponent.getScanner(), "Cannot return null from a non-@Nullable component method"));
		MiterenVMMembersInjector.setRepository(instance, Preconditions.checkNotNull(appComponent.getStorage(), "Cannot return null from a non-@Nullable component method"));
		return instance;
	}

	/**
	 * Uses the inject-prefixed static methods of MiterenViewModel_MembersInjector, with the same
	 * dependencies in the same order as the two helpers above.
	 */
	private MiterenViewModel requireDeviceDetailDependencies(MiterenViewModel instance) {
		MiterenViewModel_MembersInjector.injectApi(instance, Preconditions.checkNotNull(appComponent.getDeviceRepository(), "Cannot return null from a non-@Nullable component method"));
		MiterenViewModel_MembersInjector.injectPreferences(instance, Preconditions.checkNotNull(appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method"));
		MiterenViewModel_MembersInjector.injectDeviceManager(instance, Preconditions.checkNotNull(appComponent.getScanner(), "Cannot return null from a non-@Nullable component method"));
		MiterenViewModel_MembersInjector.injectRepository(instance, Preconditions.checkNotNull(appComponent.getStorage(), "Cannot return null from a non-@Nullable component method"));
		return instance;
	}

	/**
	 * Needs only the API service; preferences, scanner and storage are never requested for this
	 * type.
	 */
	private FirmwareViewModel requireFirmwareDependencies(FirmwareViewModel instance) {
		FirmwareViewModel_MembersInjector.injectApi(instance, Preconditions.checkNotNull(appComponent.getDeviceRepository(), "Cannot return null from a non-@Nullable component method"));
		return instance;
	}

	/**
	 * Takes the API service and storage, but not preferences or scanner.
	 */
	private HistoryVM requireHistoryDependencies(HistoryVM instance) {
		HistoryVMMembersInjector.setWebServiceManager(instance, Preconditions.checkNotNull(appComponent.getDeviceRepository(), "Cannot return null from a non-@Nullable component method"));
		HistoryVMMembersInjector.setHistoryRepository(instance, Preconditions.checkNotNull(appComponent.getStorage(), "Cannot return null from a non-@Nullable component method"));
		return instance;
	}

	/**
	 * Takes the API service, preferences and storage, but no scanner.
	 */
	private HistoryItemVM requireHistoryItemDependencies(HistoryItemVM instance) {
		HistoryItemVMMembersInjector.setWebServiceManager(instance, Preconditions.checkNotNull(appComponent.getDeviceRepository(), "Cannot return null from a non-@Nullable component method"));
		HistoryItemVMMembersInjector.setPrefs(instance, Preconditions.checkNotNull(appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method"));
		HistoryItemVMMembersInjector.setHistoryRepository(instance, Preconditions.checkNotNull(appComponent.getStorage(), "Cannot return null from a non-@Nullable component method"));
		return instance;
	}

	/**
	 * Takes the API service only.
	 */
	private SharerListVM requireSharerListDependencies(SharerListVM instance) {
		SharerListVMMembersInjector.setWebServiceManager(instance, Preconditions.checkNotNull(appComponent.getDeviceRepository(), "Cannot return null from a non-@Nullable component method"));
		return instance;
	}

	/**
	 * Takes the API service and preferences only.
	 */
	private SharerVM requireSharerDependencies(SharerVM instance) {
		SharerVMMembersInjector.setWebServiceManager(instance, Preconditions.checkNotNull(appComponent.getDeviceRepository(), "Cannot return null from a non-@Nullable component method"));
		SharerVMMembersInjector.setPrefs(instance, Preconditions.checkNotNull(appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method"));
		return instance;
	}

	public static final class Builder {
		private AppComponent appComponent;

		private Builder() {
		}

		public ViewModelComponent build() {
			// Fails fast with IllegalStateException, because every injection reads from the
			// AppComponent.
			if (appComponent == null) {
				throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
			}
			return new ViewModelComponentImpl(this);
		}

		public Builder appComponent(AppComponent appComponent) {
			// Null is rejected here with NullPointerException, so build fails only when this
			// setter was never called.
			this.appComponent = Preconditions.checkNotNull(appComponent);
			return this;
		}
	}
}
