/*
 * Keeps the user's devices as MiterenViewModel items built from mMiteren records. It loads them
 * from the API, falls back to the Realm store when the call fails, hands them to the scanner and
 * pushes locally changed records back to the server. The constructor injects the API, scanner,
 * repository and preferences and creates the empty devices list before any other method can run.
 * refreshMiteren fills devices; startUpdates or stopUpdates then passes that same list to the
 * scanner. syncAirbolts counts the unsynced records in syncTotal, and onSyncFinished advances
 * syncDone until it posts eSyncMiterenFinish on the default EventBus.
 */
package com.Miteren.TheMiteRen.vm;

import android.content.Context;
import android.content.Intent;

import com.Miteren.TheMiteRen.App;
import com.Miteren.TheMiteRen.connection.MiterenScanner;
import com.Miteren.TheMiteRen.inject.MiterenRepository;
import com.Miteren.TheMiteRen.inject.AppPreferences;
import com.Miteren.TheMiteRen.model.businessModel.mMiteren;
import com.Miteren.TheMiteRen.model.eventbusModel.eSyncMiterenFinish;
import com.Miteren.TheMiteRen.network.MiterenApiService;
import com.Miteren.TheMiteRen.network.ApiCallback;
import com.Miteren.TheMiteRen.callback.ResultCallback;
import com.Miteren.TheMiteRen.util.MiteRenLogger;
import com.Miteren.TheMiteRen.view.activity.device.DeviceIntroActivity;
import com.Miteren.TheMiteRen.view.activity.device.DeviceSetupIntroActivity;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds the list of MiterenViewModel items and syncs offline changes to the server.
 */
public class MiterenVM extends BaseViewModel {

    /**
     * The scanner receives this list by reference through updateDevices. refreshMiteren clears and
     * refills it in place rather than replacing it.
     */
    public List<MiterenViewModel> devices;
    @Inject MiterenApiService api;
    @Inject MiterenScanner scanner;
    @Inject MiterenRepository repository;
    @Inject AppPreferences prefs;
    /**
     * Receives onSessionExpired when refreshMiteren gets HTTP 401, so it needs to be set before
     * that call.
     */
    private SyncCallback syncCallback;
    /**
     * syncDone counts finished sync requests against syncTotal, the number of unsynced records
     * read by syncAirbolts.
     */
    public int syncDone = 0;
    public int syncTotal = 0;//for executing sync function

    public void setSyncCallback( SyncCallback syncCallback) {
        this.syncCallback = syncCallback;
    }


    public MiterenVM() {
        super();
        injectDependencies();
        initItems();
    }

    private void injectDependencies() {
        // Injects only while one of the four fields is still null, so a second call leaves
        // existing instances in place.
        if(api == null || prefs == null || scanner == null || repository == null) {
            getComponent().inject(this);
        }
    }

    private void initItems() {
        devices = new ArrayList<>();
    }


    /**
     * On success the list is replaced with the server's records, which are also saved to the
     * repository. On network failure it is rebuilt from the stored records instead. A 401 goes to
     * syncCallback rather than resultCallback.
     */
    public void refreshMiteren(final ResultCallback resultCallback) {
        api.getAirbolts(prefs.getUserId()).enqueue(new ApiCallback<List<mMiteren>>(resultCallback) {
            @Override
            public void onSuccess(Call<List<mMiteren>> call, Response<List<mMiteren>> response) {
                devices.clear();

                List<mMiteren> airbolts = response.body();
                repository.saveAirbolts(airbolts);

                for(mMiteren miteren : airbolts) {
                    devices.add(new MiterenViewModel(miteren));
                }
            }

            @Override
            public void onFailure(Call<List<mMiteren>> call, Throwable t) {

                // fall back to the airbolts stored in Realm

                RealmResults<mMiteren> miterenResults = repository.getAirbolts();
                miterenResults.addChangeListener(new RealmChangeListener<RealmResults<mMiteren>>() {
                    @Override
                    public void onChange(RealmResults<mMiteren> mAirbolts) {

                        // copyFromRealm gives detached objects, so the view models no longer
                        // depend on the live result set once the listener is gone.
                        List<mMiteren> airbolts = repository.copyFromRealm(mAirbolts);

                        devices.clear();
                        for (mMiteren miteren : airbolts) {
                            devices.add(new MiterenViewModel(miteren));
                        }
                        resultCallback.onSuccess();
                        // The listener removes itself after its first delivery, so later Realm
                        // writes neither rebuild the list nor call resultCallback again.
                        mAirbolts.removeChangeListener(this);
                    }
                });
                // load() blocks until the query has run if it was started asynchronously.
                miterenResults.load();
            }

            @Override
            public void onError(Call<List<mMiteren>> call, Response<List<mMiteren>> response) {
                if(response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    syncCallback.onSessionExpired();
                } else {
                    super.onError(call, response);
                }
            }
        });

    }

    public boolean isShowingDeviceIntro() {
        return prefs.isShowDeviceIntro();
    }

    public void hideDeviceIntro() {
        prefs.setShowDeviceIntro(false);
    }

    /** Starts the add-device flow: the tips screen the first time (then never again), over the setup intro. */
    public void addDevice() {
        Context context = App.getInstance();
        // FLAG_ACTIVITY_NEW_TASK is required because the application context, not an Activity,
        // starts these screens.
        Intent setupIntro = new Intent(context, DeviceSetupIntroActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isShowingDeviceIntro()) {
            hideDeviceIntro();
            // startActivities puts the last Intent on top, so DeviceIntroActivity appears first
            // and going back reveals DeviceSetupIntroActivity.
            context.startActivities(new Intent[] {setupIntro, new Intent(context, DeviceIntroActivity.class)});
        } else {
            context.startActivity(setupIntro);
        }
    }

    /**
     * Hands the devices to the scanner, which scans for them (its UUID scan). The setup's open scan
     * (startScan(true)) is not run here: it would pair any padlock nearby, and its callbacks race the
     * UUID scan's into a second bond for the same padlock that stalls the bond queue.
     */
    public void startBluetoothScan() {
        startUpdates();
    }

    /** Bluetooth was left off: the devices are handed to the scanner without scanning. */
    public void refreshAfterSetup() {
        stopUpdates();
    }

    /**
     * startUpdates and stopUpdates both hand the current devices list to the scanner; only the
     * boolean differs, true here and false in stopUpdates.
     */
    public void startUpdates() {
        scanner.updateDevices(devices, true);
    }

    public void stopUpdates() {
        scanner.updateDevices(devices, false);
    }

    /* Logs the scanner's device state */
    public void logDevices() {
        scanner.logDevices();
    }

    /* Start sync miteren from local DB to server */
    public void syncAirbolts() {
        MiteRenLogger.debug("Start sync miteren");
        // offline_status picks the request for each record: 1 runs refreshMiteren, 2 runs
        // updateMiteren and 3 runs unlinkMiteren, each on a new view model.
        RealmResults<mMiteren> miterenResults = repository.getUnsyncedAirbolts();

        miterenResults.addChangeListener(new RealmChangeListener<RealmResults<mMiteren>>() {
            @Override
            public void onChange(RealmResults<mMiteren> mAirbolts) {
                List<mMiteren> airbolts = repository.copyFromRealm(mAirbolts);

                syncTotal = airbolts.size();
                MiteRenLogger.debug("Total MiteRen needs sync: " + syncTotal);
                syncDone = -1; //start from -1 to include first finish
                // This priming call moves syncDone to 0. With no unsynced records syncTotal is 0,
                // so the finish event is posted here at once. With two records, the callbacks take
                // syncDone to 1 and then 2, and the second one posts the event.
                onSyncFinished();

                for (mMiteren miteren : airbolts) {
                    MiterenViewModel avm = new MiterenViewModel(miteren);

                    if(avm.miteren.getOffline_status().intValue() == 1) {
                        // Success, error and failure all call onSyncFinished, after the base
                        // handling where it exists, so a failed request still counts toward
                        // syncTotal.
                        avm.refreshMiteren(new ResultCallback(null) {
                            @Override
                            public void onSuccess() {
                                onSyncFinished();
                            }

                            @Override
                            public void onError(String message) {
                                super.onError(message);
                                onSyncFinished();
                            }

                            @Override
                            public void onFailure(String message) {
                                super.onFailure(message);
                                onSyncFinished();
                            }
                        });
                    } else if(avm.miteren.getOffline_status().intValue() == 2) {
                        avm.updateMiteren(null, null, -1, -1, new ResultCallback(null) {
                            @Override
                            public void onSuccess() {
                                onSyncFinished();
                            }

                            @Override
                            public void onError(String message) {
                                super.onError(message);
                                onSyncFinished();
                            }

                            @Override
                            public void onFailure(String message) {
                                super.onFailure(message);
                                onSyncFinished();
                            }
                        });
                    } else if(avm.miteren.getOffline_status().intValue() == 3) {
                        avm.unlinkMiteren(new ResultCallback(null) {
                            @Override
                            public void onSuccess() {
                                onSyncFinished();
                            }

                            @Override
                            public void onError(String message) {
                                super.onError(message);
                                onSyncFinished();
                            }

                            @Override
                            public void onFailure(String message) {
                                super.onFailure(message);
                                onSyncFinished();
                            }
                        });
                    }
                }

                // Removing the listener makes the sync run once per syncAirbolts call, even if
                // Realm later changes the unsynced set.
                mAirbolts.removeChangeListener(this);
            }
        });

        miterenResults.load();
    }

    /**
     * The count is logged before it is incremented, so the logged value is the number of requests
     * finished before this call.
     */
    private void onSyncFinished(){
        MiteRenLogger.debug("MiteRen SyncFinished " + syncDone);
        syncDone++;

        if(syncDone >= syncTotal){
            MiteRenLogger.debug("MiteRen SyncFinished All ");
            EventBus.getDefault().post(new eSyncMiterenFinish());
        }
    }

    /**
     * Called only from refreshMiteren's onError on HTTP 401.
     */
    public interface SyncCallback {
        void onSessionExpired();
    }

}
