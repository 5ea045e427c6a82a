/*
 * Keeps a list of HistoryItemVM for one device and syncs history between the server and the local
 * repository. loadHistory fetches from the server and replaces the device's cached records with
 * the result. If the request fails, it builds the list from the cached records through a one-shot
 * Realm change listener. syncHistory finds unsynced records and uploads each through its own
 * HistoryItemVM. It counts completions in syncDone against syncTotal and posts eSyncHistoryFinish
 * on EventBus once the count is reached.
 */
package com.Miteren.TheMiteRen.vm;

import com.Miteren.TheMiteRen.network.ApiCallback;
import com.Miteren.TheMiteRen.network.MiterenApiService;
import com.Miteren.TheMiteRen.callback.ResultCallback;
import com.Miteren.TheMiteRen.inject.MiterenRepository;
import com.Miteren.TheMiteRen.model.businessModel.mHistory;
import com.Miteren.TheMiteRen.model.eventbusModel.eSyncHistoryFinish;
import com.Miteren.TheMiteRen.util.MiteRenLogger;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class HistoryVM extends BaseViewModel {
    @Inject
    MiterenApiService webServiceManager;

    @Inject
    MiterenRepository historyRepository;

    /**
     * Rebuilt on each load and ordered newest record first.
     */
    public List<HistoryItemVM> items;
    /**
     * syncDone and syncTotal are shared by every upload of one sync run, and onItemSynced compares
     * them.
     */
    public int syncDone = 0;
    public int syncTotal = 0;

    public HistoryVM() {
        injectDependencies();
        initItems();
    }

    private void injectDependencies() {
        if (webServiceManager == null || historyRepository == null) {
            this.getComponent().inject(this);
        }
    }

    private void initItems() {
        items = new ArrayList<>();
    }

    public void loadHistory(String deviceId, ResultCallback callback) {
        webServiceManager.getHistory(deviceId).enqueue(new ApiCallback<List<mHistory>>(callback) {
            @Override
            public void onResponse(Call<List<mHistory>> call, Response<List<mHistory>> response) {
                // This override does not call callback.onSuccess, unlike the cache path below, so
                // reporting success is left to ApiCallback.
                items.clear();
                List<mHistory> historyList = response.body();
                // Save to Realm
                historyRepository.clearHistory(deviceId);
                historyRepository.saveHistoryList(historyList);
                for (mHistory history : historyList) {
                    items.add(new HistoryItemVM(history));
                }
                // Sort items
                sortItems();
            }

            @Override
            public void onFailure(Call<List<mHistory>> call, Throwable t) {
                //load from cache.
                RealmResults<mHistory> historyResults = historyRepository.findHistory(deviceId);
                // The listener builds items from a detached copy and removes itself after its
                // first call, so it handles one delivery only.
                historyResults.addChangeListener(new RealmChangeListener<RealmResults<mHistory>>() {
                    @Override
                    public void onChange(RealmResults<mHistory> historyResults) {
                        List<mHistory> historyList = historyRepository.copyFromRealm(historyResults);
                        items.clear();
                        for (mHistory history : historyList) {
                            items.add(new HistoryItemVM(history));
                        }
                        // Sort items
                        sortItems();
                        // The cache path calls onSuccess itself, so the caller sees success even
                        // though the network request failed.
                        callback.onSuccess();
                        historyResults.removeChangeListener(this);
                    }
                });
                historyResults.load();
            }
        });
    }

    private void sortItems() {
        // Returns -1 when first is later, so larger timestamps come first; for example, times 1000
        // and 2000 end up in the order 2000, 1000.
        Collections.sort(items, (HistoryItemVM first, HistoryItemVM second) -> {
            long firstTime = formattedTimeToTimestamp(first.history.getTimeCreated());
            long secondTime = formattedTimeToTimestamp(second.history.getTimeCreated());
            if (firstTime > secondTime)
                return -1;
            else if (firstTime == secondTime)
                return 0;
            else if (firstTime < secondTime)
                return 1;
            return 0;
        });
    }

    public void syncHistory() {
        MiteRenLogger.debug("Start sync history");
        RealmResults<mHistory> historyResults = historyRepository.findUnsyncedHistory();
        historyResults.addChangeListener(new RealmChangeListener<RealmResults<mHistory>>() {
            @Override
            public void onChange(RealmResults<mHistory> historyResults) {
                List<mHistory> historyList = historyRepository.copyFromRealm(historyResults);
                // Example: 3 unsynced records give syncTotal 3, the first call makes syncDone 0,
                // and the event is posted when the third upload's callback brings it to 3. With 0
                // records, the first call alone gives 0 >= 0 and the event is posted at once.
                syncTotal = historyList.size();
                // starts at -1 so the call below brings it to 0 before any upload finishes
                syncDone = -1;
                MiteRenLogger.debug("Total History needs sync: " + syncTotal);
                onItemSynced();
                for (mHistory history : historyList) {
                    HistoryItemVM historyItemVM = new HistoryItemVM(history);
                    // Success, error and failure all advance the count, so the finish event still
                    // fires when uploads fail.
                    historyItemVM.uploadHistory(new ResultCallback(null) {
                        @Override
                        public void onSuccess() {
                            onItemSynced();
                        }

                        @Override
                        public void onError(String message) {
                            super.onError(message);
                            onItemSynced();
                        }

                        @Override
                        public void onFailure(String message) {
                            super.onFailure(message);
                            onItemSynced();
                        }
                    });
                }
                // Removing the listener after its first call keeps a later repository change from
                // starting a second round of uploads.
                historyResults.removeChangeListener(this);
            }
        });
        historyResults.load();
    }

    private void onItemSynced() {
        // Logs the count before incrementing it.
        MiteRenLogger.debug("History SyncFinished " + syncDone);
        syncDone++;
        if (syncDone >= syncTotal) {
            MiteRenLogger.debug("History SyncFinished All ");

            EventBus.getDefault().post(new eSyncHistoryFinish());
        }
    }
}
