/*
 * Loads the sharers of one device from the API service and keeps them as a list of SharerVM built
 * from the response. The list is created empty at construction and refilled in place on each
 * successful load.
 */
package com.Miteren.TheMiteRen.vm;

import com.Miteren.TheMiteRen.network.ApiCallback;
import com.Miteren.TheMiteRen.network.MiterenApiService;
import com.Miteren.TheMiteRen.callback.ResultCallback;
import com.Miteren.TheMiteRen.model.businessModel.mSharer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Response;

public class SharerListVM extends BaseViewModel {
    @Inject
    MiterenApiService webServiceManager;

    public List<SharerVM> sharers;

    public SharerListVM() {
        injectDependencies();

        initSharers();
    }

    private void injectDependencies() {
        // Injection runs only while the service field is still null.
        if (webServiceManager == null) {
            this.getComponent().inject(this);
        }
    }

    private void initSharers() {
        sharers = new ArrayList<>();
    }

    public void loadSharers(String deviceId, ResultCallback callback) {
        webServiceManager.getSharers(deviceId).enqueue(new ApiCallback<List<mSharer>>(callback) {
            @Override
            public void onResponse(Call<List<mSharer>> call, Response<List<mSharer>> response) {
                // Clearing before adding keeps repeated loads from appending duplicates; a failed
                // request never reaches this override, so the previous list stays.
                sharers.clear();
                List<mSharer> sharerList = response.body();
                for (mSharer sharer : sharerList) {
                    sharers.add(new SharerVM(sharer));
                }
            }
        });
    }
}
