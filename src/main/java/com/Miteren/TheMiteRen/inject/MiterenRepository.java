package com.Miteren.TheMiteRen.inject;

import com.Miteren.TheMiteRen.model.businessModel.mHistory;
import com.Miteren.TheMiteRen.model.businessModel.mMiteren;

import java.util.List;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmResults;

/**
 * The phone's copy of the user's devices (mMiteren, one row per deviceUUID) and their history
 * (mHistory), kept in Realm. Queries that views wait for run async; what is handed out is copied
 * out of Realm first.
 */
public class MiterenRepository {
    private final Realm realm;

    public MiterenRepository(Realm realm) {
        this.realm = realm;
    }

    /** Drops every stored device and history row (another account signed in). */
    public void clearAll() {
        realm.executeTransaction(r -> r.deleteAll());
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        return realm.copyFromRealm(objects);
    }

    // Devices

    /** Replaces the stored devices with the server's list. */
    public void saveAirbolts(List<mMiteren> airbolts) {
        realm.executeTransaction(r -> {
            r.delete(mMiteren.class);
            r.copyToRealm(airbolts);
        });
    }

    public RealmResults<mMiteren> getAirbolts() {
        return realm.where(mMiteren.class).findAllAsync();
    }

    /** Devices changed offline, whose change is still to be sent (offline_status set). */
    public RealmResults<mMiteren> getUnsyncedAirbolts() {
        return realm.where(mMiteren.class).isNotNull("offline_status").findAllAsync();
    }

    /** Stores the device in place of the stored row with its deviceUUID. */
    public void save(mMiteren miteren) {
        realm.executeTransaction(r -> {
            r.where(mMiteren.class).equalTo("deviceUUID", miteren.getDeviceUUID()).findAll().deleteAllFromRealm();
            r.copyToRealm(miteren);
        });
    }

    /** Clears the message the device carries (the one in memory). */
    public void resetMessage(mMiteren miteren) {
        miteren.setMessage("");
    }

    /** Clears the message of the stored device with this deviceUUID. */
    public void deleteMessages(String deviceUUID) {
        realm.executeTransaction(r -> {
            for (mMiteren miteren : r.where(mMiteren.class).equalTo("deviceUUID", deviceUUID).findAll()) {
                miteren.setMessage("");
            }
        });
    }

    // History

    public void saveHistory(mHistory history) {
        realm.executeTransaction(r -> r.copyToRealm(history));
    }

    public void saveHistoryList(List<mHistory> historyList) {
        realm.executeTransaction(r -> r.copyToRealm(historyList));
    }

    /** Deletes the stored row of this event (same id, device and time). */
    public void deleteHistory(mHistory history) {
        realm.executeTransaction(r -> r.where(mHistory.class)
                .equalTo("id", history.getId())
                .equalTo("deviceUUID", history.getDeviceUUID())
                .equalTo("timeCreated", history.getTimeCreated())
                .findAll().deleteAllFromRealm());
    }

    /** Deletes the device's stored history, but for rows still to be uploaded (offline_updated set). */
    public void clearHistory(String deviceUUID) {
        realm.executeTransaction(r -> r.where(mHistory.class).equalTo("deviceUUID", deviceUUID).isNull("offline_updated").findAll().deleteAllFromRealm());
    }

    public RealmResults<mHistory> findHistory(String deviceUUID) {
        return realm.where(mHistory.class).equalTo("deviceUUID", deviceUUID).findAllAsync();
    }

    /** History saved offline, still to be uploaded (offline_updated set). */
    public RealmResults<mHistory> findUnsyncedHistory() {
        return realm.where(mHistory.class).isNotNull("offline_updated").findAllAsync();
    }
}
