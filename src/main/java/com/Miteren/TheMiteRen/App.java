/*
 * Sets up process-wide services when the Android process starts. onCreate turns on crash
 * reporting, records the signing hash, stores the singleton, sets the default Realm database and
 * installs the PIN lock screen. It then opens a Google location client when Play services are
 * present, and starts MiterenService. getInstance() returns null until onCreate has stored the
 * instance. Only the client callbacks write googleConnected, so it stays false until a connection
 * succeeds and drops back on suspension.
 */
package com.Miteren.TheMiteRen;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.Miteren.TheMiteRen.component.AppComponent;
import com.Miteren.TheMiteRen.component.AppComponentImpl;
import com.Miteren.TheMiteRen.inject.AppPreferences;
import com.Miteren.TheMiteRen.module.AppModule;
import com.Miteren.TheMiteRen.util.MiteRenLogger;
import com.Miteren.TheMiteRen.util.SignatureHelper;
import com.Miteren.TheMiteRen.service.MiterenService;
import com.Miteren.TheMiteRen.view.activity.PincodeActivity;
import com.crashlytics.android.Crashlytics;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

public class App extends Application {

    private static App       instance;
    private AppComponent     appComponent;
    private String signatureHash;


    public String getSignatureHash() {
        return signatureHash;
    }

    @Override public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // Computed once at startup and returned unchanged by getSignatureHash().
        signatureHash= SignatureHelper.getSignatureHash(this);
        instance = this;
        Realm.init(this);
        // When the stored schema needs a migration, Realm deletes and recreates miteren.realm, so
        // stored records are lost rather than migrated. This config becomes the default for every
        // later default-instance caller.
        RealmConfiguration config =
                new RealmConfiguration.Builder()
                        .name("miteren.realm")
                        .schemaVersion(1)
                        .deleteRealmIfMigrationNeeded()
                        .build();
        Realm.setDefaultConfiguration(config);
        // PincodeActivity becomes the lock screen for the whole app. The fingerprint option is
        // read from preferences here, once, at startup.
        LockManager mLockManager = LockManager.getInstance();
        mLockManager.enableAppLock(this,PincodeActivity.class);
        mLockManager.getAppLock().setLogoId(R.drawable.img_logo_pin);
        mLockManager.getAppLock().setShouldShowForgot(false);
        mLockManager.getAppLock().setFingerprintAuthEnabled(AppPreferences.getInstance(this).isUseFingerprint());

        if(isPlayServicesAvailable()){
            connectGoogleApi();
        }

        // startService can throw IllegalStateException when the app may not start a background
        // service. The empty catch lets onCreate finish, and the service is then not started.
        try {
            startService(new Intent(this, MiterenService.class));
        } catch (IllegalStateException e) {
        }
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * Built on the first call and cached, so every later caller gets the same component built with
     * this Application.
     */
    public AppComponent getAppComponent() {
        if (appComponent == null) {
            appComponent = AppComponentImpl.builder()
                    .appModule(new AppModule(this))
                    .build();
        }

        return appComponent;
    }

    GoogleApiClient googleApiClient;
    boolean googleConnected=false;

    /**
     * Null when Play services were unavailable at startup, since connectGoogleApi is then never
     * called.
     */
    public GoogleApiClient getGoogleApiClient(){
        return googleApiClient;
    }

    public boolean isGoogleConnected(){
        return googleConnected;
    }

    /**
     * Returns the same flag as isGoogleConnected.
     */
    public boolean isGoogleApiClientReady(){
        return googleConnected;
    }

    private boolean isPlayServicesAvailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }


    private void connectGoogleApi(){
        // The null check makes a second call a no-op, so a client that is already connecting is
        // not replaced.
        if (googleApiClient==null){
            // A failed connection is only logged: googleConnected keeps its last value, and no
            // retry is made on that path.
            googleApiClient= new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            googleConnected = true;
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            // The flag is cleared before reconnecting, so callers see the client
                            // as not ready until onConnected fires again.
                            googleConnected = false;
                            googleApiClient.connect();
                        }
                    })
                    .addOnConnectionFailedListener(result -> MiteRenLogger.error("Google API Client connection error "+ result.getErrorMessage()))
                    .addApi(LocationServices.API)
                    .build();

            googleApiClient.connect();
        }
    }
}
