/*
 * Holds one history record as a Realm model that Gson can map. Its values sit in plain fields, and
 * every public getter and setter goes through a realmGet$ or realmSet$ method. A Realm proxy
 * subclass that overrides those methods can therefore redirect access, while an unmanaged instance
 * reads and writes the fields directly. The no-argument constructor fills every field with a
 * default through the setters, and the Parcelable wrapper rebuilds instances through the same
 * setters.
 */
package com.Miteren.TheMiteRen.model.businessModel;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.com_Miteren_TheMiteRen_model_businessModel_mHistoryRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class mHistory extends RealmObject implements com_Miteren_TheMiteRen_model_businessModel_mHistoryRealmProxyInterface {

    /**
     * Gson maps the JSON key "_id" onto this field.
     */
    @SerializedName(value = "_id")
    String id;
    String userId;
    String username;
    double latitude;
    double longitude;
    String deviceName;
    String deviceUUID;
    String address;
    int unlockType;
    boolean isLocked;
    String timeCreated;
    /**
     * Boxed so that it can hold null as a third state besides true and false; the constructor
     * starts it at null.
     */
    Boolean offline_updated;

    public String getId() {
        return realmGet$id();
    }

    public void setId(String _id) {
        realmSet$id(_id);
    }

    public String getUserId() {
        return realmGet$userId();
    }

    public void setUserId(String userId) {
        realmSet$userId(userId);
    }

    public String getUsername() {
        return realmGet$username();
    }

    public void setUsername(String username) {
        realmSet$username(username);
    }

    public double getLatitude() {
        return realmGet$latitude();
    }

    public void setLatitude(double latitude) {
        realmSet$latitude(latitude);
    }

    public double getLongitude() {
        return realmGet$longitude();
    }

    public void setLongitude(double longitude) {
        realmSet$longitude(longitude);
    }

    public String getDeviceName() {
        return realmGet$deviceName();
    }

    public void setDeviceName(String deviceName) {
        realmSet$deviceName(deviceName);
    }

    public String getDeviceUUID() {
        return realmGet$deviceUUID();
    }

    public void setDeviceUUID(String deviceUUID) {
        realmSet$deviceUUID(deviceUUID);
    }

    public String getAddress() {
        return realmGet$address();
    }

    public void setAddress(String address) {
        realmSet$address(address);
    }

    public int getUnlockType() {
        return realmGet$unlockType();
    }

    public void setUnlockType(int unlockType) {
        realmSet$unlockType(unlockType);
    }

    /**
     * Backed by the field isLocked; the setter below drops the "is" prefix from its name, but both
     * reach the same value.
     */
    public boolean isLocked() {
        return realmGet$isLocked();
    }

    public void setLocked(boolean locked) {
        realmSet$isLocked(locked);
    }

    public String getTimeCreated() {
        return realmGet$timeCreated();
    }

    public void setTimeCreated(String timeCreated) {
        realmSet$timeCreated(timeCreated);
    }

    /**
     * Each default is set through its setter rather than the field, so it takes the same path a
     * proxy overrides. Strings start empty rather than null, coordinates and unlockType start at
     * zero, and isLocked starts false.
     */
    public mHistory(){
        // lets a Realm proxy set itself up before the defaults are written
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setId("");
        setUserId("");
        setUsername("");
        setLatitude(0.0);
        setLongitude(0.0);
        setDeviceName("");
        setDeviceUUID("");
        setAddress("");
        setUnlockType(0);
        setLocked(false);
        setTimeCreated("");
        setOffline_updated(null);
    }


    /**
     * Returns null when no value has been set, so a caller that unboxes the result must handle
     * that case.
     */
    public Boolean getOffline_updated() {
        return realmGet$offline_updated();
    }

    public void setOffline_updated(Boolean offline_updated) {
        realmSet$offline_updated(offline_updated);
    }

    /**
     * The realmGet$ and realmSet$ methods below are the only code in this class that touches the
     * fields. Each just returns or assigns, with no checks, so nulls and any double values pass
     * through unchanged.
     */
    @Override
    public String realmGet$address() {
        return address;
    }

    @Override
    public String realmGet$deviceName() {
        return deviceName;
    }

    @Override
    public String realmGet$deviceUUID() {
        return deviceUUID;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public boolean realmGet$isLocked() {
        return isLocked;
    }

    @Override
    public double realmGet$latitude() {
        return latitude;
    }

    @Override
    public double realmGet$longitude() {
        return longitude;
    }

    @Override
    public Boolean realmGet$offline_updated() {
        return offline_updated;
    }

    @Override
    public String realmGet$timeCreated() {
        return timeCreated;
    }

    @Override
    public int realmGet$unlockType() {
        return unlockType;
    }

    @Override
    public String realmGet$userId() {
        return userId;
    }

    @Override
    public String realmGet$username() {
        return username;
    }

    @Override
    public void realmSet$address(String address) {
        this.address = address;
    }

    @Override
    public void realmSet$deviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public void realmSet$deviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$isLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    @Override
    public void realmSet$latitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public void realmSet$longitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void realmSet$offline_updated(Boolean offline_updated) {
        this.offline_updated = offline_updated;
    }

    @Override
    public void realmSet$timeCreated(String timeCreated) {
        this.timeCreated = timeCreated;
    }

    @Override
    public void realmSet$unlockType(int unlockType) {
        this.unlockType = unlockType;
    }

    @Override
    public void realmSet$userId(String userId) {
        this.userId = userId;
    }

    @Override
    public void realmSet$username(String username) {
        this.username = username;
    }
}
