/*
 * Presents one sharer record, an mSharer, as bindable strings for name, email, expiry and status,
 * and sends it to the API to be added, updated or deleted. initVM copies the model into the fields
 * when the object is built. syncModel copies the edited fields back before addSharer or
 * updateSharer send the model, converting the expiry between its display form and a UTC timestamp
 * string. The access-rights flag decides the expiry: 0 shows Owner, 1 shows Unrestricted and 2
 * shows a real date, while 0 and 1 are stored as a date fifty years ahead.
 */
package com.Miteren.TheMiteRen.vm;

import android.databinding.ObservableField;
import android.widget.TextView;

import com.Miteren.TheMiteRen.R;
import com.Miteren.TheMiteRen.inject.AppPreferences;
import com.Miteren.TheMiteRen.model.apiModel.mMessage;
import com.Miteren.TheMiteRen.model.businessModel.mSharer;
import com.Miteren.TheMiteRen.network.MiterenApiService;
import com.Miteren.TheMiteRen.network.ApiCallback;
import com.Miteren.TheMiteRen.callback.ResultCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Response;

public class SharerVM extends BaseViewModel {

    public mSharer sharer;
    public ObservableField<String> name = new ObservableField<>();
    public ObservableField<String> email = new ObservableField<>();
    public ObservableField<String> expiry = new ObservableField<>();
    public ObservableField<String> status = new ObservableField<>();

    @Inject MiterenApiService webServiceManager;
    @Inject AppPreferences prefs;

    public SharerVM() {
        super();
        initComponent();
        sharer = new mSharer();
        initVM();
    }

    public SharerVM(mSharer sharer) {
        super();
        initComponent();
        this.sharer = sharer;
        initVM();
    }

    private void initComponent() {
        // Injection runs before initVM and only while a field is still null; syncModel needs prefs
        // later.
        if(webServiceManager == null || prefs == null) {
            getComponent().inject(this);
        }
    }

    private void initVM() {
        name.set(sharer.getSharerName());
        email.set(sharer.getSharedUserWithEmail());

        // An empty expiry is set to thirty minutes ahead before the switch, so case 2 has a value
        // to parse even for a new sharer.
        if(sharer.getExpiryDate().isEmpty()) {
            sharer.setExpiryDate(formattedCurrentTimePlusThirtyMins());
        }

        // A flag outside 0 to 2 leaves expiry holding null.
        switch(sharer.getAccessRightsFlag()) {
            case 0:
                expiry.set("Owner");
                break;
            case 1:
                expiry.set("Unrestricted");
                break;
            case 2:
                expiry.set(timestampToDisplayTime(UTCTimestampToLocal(formattedTimeToTimestamp(sharer.getExpiryDate()))));
                break;
        }

        // Any accepted flag other than 0 counts as accepted.
        if(sharer.getIsAcceptedFlag() == 0) {
            status.set("Pending Acceptance");
        } else {
            status.set("Accepted");
        }

    }

    public mSharer syncModel() {

        sharer.setUserId(prefs.getUserId());
        sharer.setSharerName(name.get());
        sharer.setSharedUserWithEmail(email.get());

        // Only the timed right keeps the chosen date, read back from the display text. Owner and
        // unrestricted sharers get a date fifty years ahead.
        if(sharer.getAccessRightsFlag() == 2) {
            sharer.setExpiryDate(timestampToFormattedTime(LocalTimestampToUTC(displayTimeToTimestamp(expiry.get()))));
        } else {
            sharer.setExpiryDate(formattedCurrentTimePlusFiftyYears());
        }

        return sharer;
    }

    public void addSharer(final ResultCallback resultCallback) {

        syncModel();

        // The start date is set to the current time, converted to UTC, only when a sharer is
        // added; updateSharer leaves the stored start date unchanged.
        sharer.setStartDate(timestampToFormattedTime(LocalTimestampToUTC(Calendar.getInstance().getTimeInMillis())));

        webServiceManager.addSharer(sharer).enqueue(new ApiCallback<Void>(resultCallback) {
            @Override
            public void onSuccess(Call<Void> call, Response<Void> response) {
            }
        });
    }

    public void updateSharer(final ResultCallback resultCallback) {

        syncModel();

        webServiceManager.updateSharer(sharer).enqueue(new ApiCallback<mSharer>(resultCallback) {
            @Override
            public void onSuccess(Call<mSharer> call, Response<mSharer> response) {
            }
        });
    }

    public void deleteSharer(final ResultCallback resultCallback) {
        // Deleting needs only the id, so the fields are not copied back first.
        webServiceManager.deleteSharer(sharer.getId()).enqueue(new ApiCallback<mMessage>(resultCallback) {
            @Override
            public void onSuccess(Call<mMessage> call, Response<mMessage> response) {
            }
        });
    }

    /**
     * Uses the device clock and default locale; the time is written in UTC, as the trailing Z
     * says.
     */
    public String formattedCurrentTimePlusFiftyYears() {

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        cal.set(Calendar.YEAR, year + 50);
        Date newDate = cal.getTime();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(newDate);
    }

    public String formattedCurrentTimePlusThirtyMins() {

        Calendar cal = Calendar.getInstance();
        int minutes = cal.get(Calendar.MINUTE);
        // Calendar is lenient by default, so a minute past 59 rolls into the next hour: at 10:45
        // this sets minute 75, which becomes 11:15.
        cal.set(Calendar.MINUTE, minutes + 30);
        Date newDate = cal.getTime();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        // The result is formatted in UTC with a literal Z, the same format
        // formattedCurrentTimePlusFiftyYears uses.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(newDate);
    }

    public boolean checkEmail() {
        return (validateEmailAddress(email.get()) && !email.get().equals(""));
    }

    public void setSecurityLevel(int level) {
        sharer.setSecurityLevel(level);
    }

    /**
     * Flag 0 also marks the sharer as owner. Choosing 2 resets the shown expiry to thirty minutes
     * from now.
     */
    public void setAccessRight(int level) {
        sharer.setAccessRightsFlag(level);
        sharer.setIsOwnerFlag(level == 0 ? 1 : 0);
        if(level == 2) {
            expiry.set(timestampToDisplayTime(UTCTimestampToLocal(formattedTimeToTimestamp(formattedCurrentTimePlusThirtyMins()))));
        }
    }

    /**
     * The owner and unrestricted labels, matched ignoring case, are shown as they are. Any other
     * text is treated as a date and placed into the until_date string.
     */
    public static void setExpiryText(TextView tv, String expiry) {
        if(expiry.equalsIgnoreCase("unrestricted") || expiry.equalsIgnoreCase("owner")) {
            tv.setText(expiry);
        } else {
            tv.setText(String.format(tv.getContext().getString(R.string.until_date), expiry));
        }
    }
}
