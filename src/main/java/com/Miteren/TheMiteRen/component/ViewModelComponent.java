package com.Miteren.TheMiteRen.component;

import com.Miteren.TheMiteRen.vm.AccountVM;
import com.Miteren.TheMiteRen.vm.MiterenVM;
import com.Miteren.TheMiteRen.vm.MiterenViewModel;
import com.Miteren.TheMiteRen.vm.FirmwareViewModel;
import com.Miteren.TheMiteRen.vm.HistoryItemVM;
import com.Miteren.TheMiteRen.vm.HistoryVM;
import com.Miteren.TheMiteRen.vm.SharerListVM;
import com.Miteren.TheMiteRen.vm.SharerVM;

import dagger.Component;

/**
 * Unscoped, so each built instance simply forwards to the AppComponent it was given; singletons
 * still come from that parent.
 */
@Component(dependencies = AppComponent.class)
public interface ViewModelComponent {
	void injectMainViewModel(AccountVM accountVM);
	void injectHomeViewModel(MiterenVM miterenVM);
	void injectSharerViewModel(SharerVM sharerVM);
	void injectDeviceDetailViewModel(MiterenViewModel miterenViewModel);
	/**
	 * Injection methods return nothing; the view model is filled in place and must already exist.
	 */
	void injectScanViewModel(HistoryVM scanViewModel);
	void injectSettingsViewModel(HistoryItemVM settingsViewModel);
	void injectDeviceListViewModel(SharerListVM sharerListVM);
	void injectPairingViewModel(FirmwareViewModel firmwareViewModel);
}
