/*
 * Holds one firmware record for data binding. The constructor injects the api, starts from an
 * empty firmware and copies its name into the observable field. loadFirmware swaps in the first
 * entry the api returns and rebinds the name, and getFileName reads the last path segment of
 * whichever record is current.
 */
package com.Miteren.TheMiteRen.vm;

import android.databinding.ObservableField;

import com.Miteren.TheMiteRen.model.businessModel.mFirmware;
import com.Miteren.TheMiteRen.network.ApiCallback;
import com.Miteren.TheMiteRen.network.MiterenApiService;
import com.Miteren.TheMiteRen.callback.ResultCallback;

import java.util.List;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Response;

public class FirmwareViewModel extends BaseViewModel {
    @Inject MiterenApiService api;

    public ObservableField<String> name = new ObservableField<>();
    public mFirmware firmware;

    public FirmwareViewModel() {
        // Injection runs first because loadFirmware needs api, and the empty firmware must exist
        // before bindName reads it.
        ensureInjected();
        firmware = new mFirmware();
        bindName();
    }

    private void ensureInjected() {
        if (api == null) {
            getComponent().injectFirmwareViewModel(this);
        }
    }

    private void bindName() {
        name.set(firmware.getName());
    }

    public void loadFirmware(ResultCallback listener) {
        api.getFirmwares().enqueue(new ApiCallback<List<mFirmware>>(listener) {
            @Override
            public void onResponse(Call<List<mFirmware>> call, Response<List<mFirmware>> response) {
                // Uses only the first list entry; an empty list keeps the empty firmware.
                if (!response.body().isEmpty()) firmware = response.body().get(0);
                bindName();
            }
        });
    }

    public String getFileName() {
        String path = firmware.getPath();
        // Takes the text after the last slash: "a/b/fw.zip" gives "fw.zip", a path with no slash
        // is returned whole, and "a/b/" gives "b" because split drops trailing empty strings.
        String[] splits = path.split("/");
        return splits[splits.length - 1];
    }
}
