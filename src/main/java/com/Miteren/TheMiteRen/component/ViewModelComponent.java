/*
 * Declares a Dagger component with no modules of its own. It depends on AppComponent and fills the
 * injected fields of eight view-model classes; two of them use named methods instead of the inject
 * overloads.
 */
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
 * It has no scope, so it may be built many times while the scoped objects still come from the one
 * AppComponent passed in.
 */
@Component(dependencies = AppComponent.class)
public interface ViewModelComponent {
	void inject(AccountVM accountVM);
	void inject(MiterenVM miterenVM);
	void inject(SharerVM sharerVM);
	void injectDeviceDetailViewModel(MiterenViewModel miterenViewModel);
	void inject(HistoryVM historyVM);
	void inject(HistoryItemVM historyItemVM);
	void inject(SharerListVM sharerListVM);
	void injectFirmwareViewModel(FirmwareViewModel firmwareViewModel);
}
