/*
 * Wraps one mHistory record for display and derives bindable fields from it: device name, an
 * address with a fallback, a local display time and an unlock label. The record either comes from
 * the caller or is created fresh with the current time stored in UTC form. uploadHistory posts the
 * record. On success the server's copy replaces the local one in the repository and the fields are
 * rebound. On failure the record is flagged for offline update and saved locally.
 */
package com.Miteren.TheMiteRen.vm;

import android.databinding.ObservableField;

import com.Miteren.TheMiteRen.network.ApiCallback;
import com.Miteren.TheMiteRen.network.MiterenApiService;
import com.Miteren.TheMiteRen.callback.ResultCallback;
import com.Miteren.TheMiteRen.inject.MiterenRepository;
import com.Miteren.TheMiteRen.inject.AppPreferences;
import com.Miteren.TheMiteRen.model.businessModel.mHistory;

import java.util.Calendar;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Response;

public class HistoryItemVM extends BaseViewModel {

    @Inject
    MiterenApiService webServiceManager;

    @Inject
    AppPreferences prefs;

    @Inject
    MiterenRepository historyRepository;

    public ObservableField<String> deviceName = new ObservableField<>();
    public ObservableField<String> address = new ObservableField<>();
    public ObservableField<String> displayTime = new ObservableField<>();
    public ObservableField<String> unlockLabel = new ObservableField<>();
    public mHistory history;

    public HistoryItemVM() {
        injectDependencies();

        //Create new one
        history = new mHistory();
        // The current local time is converted to UTC and formatted before storing, the same string
        // form that bindFields parses back into local time.
        history.setTimeCreated(timestampToFormattedTime(LocalTimestampToUTC(Calendar.getInstance().getTimeInMillis())));

        bindFields();
    }

    public HistoryItemVM(mHistory history) {
        injectDependencies();

        this.history = history;

        bindFields();
    }

    private void injectDependencies() {
        if (webServiceManager == null || historyRepository == null) {
            this.getComponent().inject(this);
        }
    }

    private void bindFields() {
        deviceName.set(history.getDeviceName());
        // An empty address is shown as N/A.
        address.set(history.getAddress().isEmpty() ? "N/A" : history.getAddress());
        // Reverses the storage conversion: formatted string to timestamp, UTC to local, then
        // timestamp to display text.
        displayTime.set(timestampToDisplayTime(UTCTimestampToLocal(formattedTimeToTimestamp(history.getTimeCreated()))));

        // Type 0 shows the user's name and types 1 to 3 show fixed labels; any other value leaves
        // unlockLabel unchanged, which is null on the first bind.
        switch (history.getUnlockType()) {
            case 0:
                unlockLabel.set(history.getUsername());
                break;
            case 1:
                unlockLabel.set("Button Code");
                break;
            case 2:
                unlockLabel.set("TSA Key");
                break;
            case 3:
                unlockLabel.set("Auto Locked");
                break;
            default:
                break;
        }

    }

    public mHistory buildHistory() {
        // Copies the bound address back into the record, so an edit made through the address field
        // reaches the model.
        history.setAddress(address.get());
        return history;
    }

    public void uploadHistory(ResultCallback callback) {
        webServiceManager.postHistory(history).enqueue(new ApiCallback<mHistory>(callback) {
            @Override
            public void onResponse(Call<mHistory> call, Response<mHistory> response) {
                // A record flagged as offline is deleted from the repository and its flag reset
                // before the server copy replaces it, so the offline entry does not linger beside
                // the saved response.
                if (history.getOffline_updated() != null) {
                    historyRepository.deleteHistory(history);
                    history.setOffline_updated(null);
                }
                // The response body becomes the record that is saved and rebound.
                history = response.body();

                historyRepository.saveHistory(history);

                bindFields();
            }

            @Override
            public void onFailure(Call<mHistory> call, Throwable t) {
                // super.onFailure runs first so the wrapped callback is notified; the record is
                // flagged and saved only when not already flagged, so repeated failures do not
                // save it again.
                super.onFailure(call, t);
                if (history.getOffline_updated() == null) {
                    history.setOffline_updated(true);
                    historyRepository.saveHistory(history);
                }
            }
        });
    }

    /**
     * Sets both the bound field and the record, whereas an edit to the field alone reaches the
     * record only through buildHistory.
     */
    public void setAddress(String address) {
        this.address.set(address);
        history.setAddress(address);
    }
}
