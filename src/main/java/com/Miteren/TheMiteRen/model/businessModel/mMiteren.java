/*
 * Holds one device record that Realm stores and that Gson can fill from JSON, with the id taken
 * from the "_id" key. Each public getter and setter goes through the matching realmGet$ or
 * realmSet$ method rather than the field. A subclass that implements RealmObjectProxy can
 * therefore change where values live, while this class's own versions just read and write the
 * plain fields. The constructor sets every default through those same realmSet$ methods.
 * mMiteren$$Parcelable copies all of the fields through the public accessors.
 */
package com.Miteren.TheMiteRen.model.businessModel;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.com_Miteren_TheMiteRen_model_businessModel_mMiterenRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * This class is used as a model for realm database and also 
 * serve as a DTO for communicating with a server
 * for this, we need to check the json post 
 * and set the variables accordingly
 *
 */
public class mMiteren extends RealmObject implements com_Miteren_TheMiteRen_model_businessModel_mMiterenRealmProxyInterface {

    /**
     * Gson fills this field from the JSON key "_id", not "id". The constructor starts it as an
     * empty string.
     */
    @SerializedName(value = "_id")
    String id;

    String userId;

    String deviceUUID;
    String devicePicture;
    String name;

    String passcode;
    String timeCreated;
    /**
     * Latitude and longitude are plain doubles that start at 0.0. The parcel wrapper copies them
     * with writeDouble and readDouble.
     */
    double latitude;
    double longitude;

    int alertLevel;

    String lastSeenTime;
    String markedByUsername;
    String markedByEmail;
    /**
     * markAsLost is an int, not a boolean, and starts at 0.
     */
    int markAsLost;

    /**
     * tone starts at 1, unlike most int fields, which start at 0.
     */
    int tone;
    String masterKey;
    int sharedUserCount;

    String sharedUserWithEmail;


    String sharerName;
    int isAcceptedFlag;
    int isOwnerFlag;
    /**
     * accessRightsFlag starts at 2, set in the constructor.
     */
    int accessRightsFlag;
    int securityLevel;
    String startDate;

    String expiryDate;
    String message;
    /**
     * offline_status is the only boxed field, so it alone can hold null. It starts as null, and
     * the parcel wrapper writes a marker int before its value.
     */
    Integer offline_status;

    /**
     * The getter reads through realmGet$id rather than the field, so an override in a proxy
     * subclass decides the value returned.
     */
    public String getId() {
        return realmGet$id();
    }

    /**
     * The setter writes through realmSet$id. It does no checks and accepts null, which then
     * replaces the empty-string default.
     */
    public void setId(String id) {
        realmSet$id(id);
    }

    public String getUserId() {
        return realmGet$userId();
    }

    public void setUserId(String userId) {
        realmSet$userId(userId);
    }

    public String getDeviceUUID() {
        return realmGet$deviceUUID();
    }

    public void setDeviceUUID(String deviceUUID) {
        realmSet$deviceUUID(deviceUUID);
    }

    public String getDevicePicture() {
        return realmGet$devicePicture();
    }

    public void setDevicePicture(String devicePicture) {
        realmSet$devicePicture(devicePicture);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getPasscode() {
        return realmGet$passcode();
    }

    public void setPasscode(String passcode) {
        realmSet$passcode(passcode);
    }

    public String getTimeCreated() {
        return realmGet$timeCreated();
    }

    public void setTimeCreated(String timeCreated) {
        realmSet$timeCreated(timeCreated);
    }

    /**
     * The result is a primitive double, so it is never null and is 0.0 until set.
     */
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

    public int getAlertLevel() {
        return realmGet$alertLevel();
    }

    public void setAlertLevel(int alertLevel) {
        realmSet$alertLevel(alertLevel);
    }

    public String getLastSeenTime() {
        return realmGet$lastSeenTime();
    }

    public void setLastSeenTime(String lastSeenTime) {
        realmSet$lastSeenTime(lastSeenTime);
    }

    public String getMarkedByUsername() {
        return realmGet$markedByUsername();
    }

    public void setMarkedByUsername(String markedByUsername) {
        realmSet$markedByUsername(markedByUsername);
    }

    public String getMarkedByEmail() {
        return realmGet$markedByEmail();
    }

    public void setMarkedByEmail(String markedByEmail) {
        realmSet$markedByEmail(markedByEmail);
    }

    /**
     * The int is returned as stored. No range is enforced, and any value is accepted and copied by
     * the parcel wrapper.
     */
    public int getMarkAsLost() {
        return realmGet$markAsLost();
    }

    public void setMarkAsLost(int markAsLost) {
        realmSet$markAsLost(markAsLost);
    }

    public int getTone() {
        return realmGet$tone();
    }

    public void setTone(int tone) {
        realmSet$tone(tone);
    }

    public String getMasterKey() {
        return realmGet$masterKey();
    }

    public void setMasterKey(String masterKey) {
        realmSet$masterKey(masterKey);
    }

    public int getSharedUserCount() {
        return realmGet$sharedUserCount();
    }

    public void setSharedUserCount(int sharedUserCount) {
        realmSet$sharedUserCount(sharedUserCount);
    }

    public String getSharedUserWithEmail() {
        return realmGet$sharedUserWithEmail();
    }

    public void setSharedUserWithEmail(String sharedUserWithEmail) {
        realmSet$sharedUserWithEmail(sharedUserWithEmail);
    }

    public String getSharerName() {
        return realmGet$sharerName();
    }

    public void setSharerName(String sharerName) {
        realmSet$sharerName(sharerName);
    }

    public int getIsAcceptedFlag() {
        return realmGet$isAcceptedFlag();
    }

    public void setIsAcceptedFlag(int isAcceptedFlag) {
        realmSet$isAcceptedFlag(isAcceptedFlag);
    }

    public int getIsOwnerFlag() {
        return realmGet$isOwnerFlag();
    }

    public void setIsOwnerFlag(int isOwnerFlag) {
        realmSet$isOwnerFlag(isOwnerFlag);
    }

    public int getAccessRightsFlag() {
        return realmGet$accessRightsFlag();
    }

    public void setAccessRightsFlag(int accessRightsFlag) {
        realmSet$accessRightsFlag(accessRightsFlag);
    }

    public int getSecurityLevel() {
        return realmGet$securityLevel();
    }

    public void setSecurityLevel(int securityLevel) {
        realmSet$securityLevel(securityLevel);
    }

    public String getStartDate() {
        return realmGet$startDate();
    }

    public void setStartDate(String startDate) {
        realmSet$startDate(startDate);
    }

    public String getExpiryDate() {
        return realmGet$expiryDate();
    }

    public void setExpiryDate(String expiryDate) {
        realmSet$expiryDate(expiryDate);
    }

    public String getMessage() {
        return realmGet$message();
    }

    public void setMessage(String message) {
        realmSet$message(message);
    }

    /**
     * The result can be null, both by default and after setOffline_status(null). Unboxing it
     * straight into an int would throw NullPointerException.
     */
    public Integer getOffline_status() {
        return realmGet$offline_status();
    }

    /**
     * Null is allowed and stored as is. The parcel wrapper writes it as a -1 marker.
     */
    public void setOffline_status(Integer offline_status) {
        realmSet$offline_status(offline_status);
    }

    /**
     * When the instance is a RealmObjectProxy, its object context is injected before any default
     * is set. The defaults below then go through the realmSet$ methods that a proxy may override.
     */
    public mMiteren() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Initialize the variables to their defaults
        realmSet$id("");
        // Every String field starts as "", not null, so its getter returns a non-null value until
        // a setter stores null.
        realmSet$userId("");
        realmSet$deviceUUID("");
        realmSet$devicePicture("");
        realmSet$name("");
        realmSet$passcode("");
        realmSet$timeCreated("");
        // Both coordinates start at 0.0.
        realmSet$latitude(0.0);
        realmSet$longitude(0.0);
        realmSet$alertLevel(0);
        realmSet$lastSeenTime("");
        realmSet$markedByUsername("");
        realmSet$markedByEmail("");
        realmSet$markAsLost(0);
        // The default tone is 1. The other int fields start at 0, except accessRightsFlag.
        realmSet$tone(1);
        realmSet$masterKey("");
        realmSet$sharedUserCount(0);
        realmSet$sharedUserWithEmail("");
        realmSet$sharerName("");
        realmSet$isAcceptedFlag(0);
        realmSet$isOwnerFlag(0);
        // The default access flag is 2. Callers that compare it against 0 see a non-zero value on
        // a fresh object.
        realmSet$accessRightsFlag(2);
        realmSet$securityLevel(0);
        realmSet$startDate("");
        realmSet$expiryDate("");
        realmSet$message("");
        // offline_status is set to null explicitly, matching the Java default for an Integer
        // field.
        realmSet$offline_status(null);
    }




    /**
     * The realmGet$ methods below implement the proxy interface by returning the backing field
     * directly. They run when no subclass replaces them.
     */
    @Override
    public int realmGet$accessRightsFlag() {
        return accessRightsFlag;
    }

    @Override
    public int realmGet$alertLevel() {
        return alertLevel;
    }

    @Override
    public String realmGet$devicePicture() {
        return devicePicture;
    }

    @Override
    public String realmGet$deviceUUID() {
        return deviceUUID;
    }

    @Override
    public String realmGet$expiryDate() {
        return expiryDate;
    }

    /**
     * Returns "" for a new object, or the "_id" value after Gson fills it.
     */
    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$isAcceptedFlag() {
        return isAcceptedFlag;
    }

    @Override
    public int realmGet$isOwnerFlag() {
        return isOwnerFlag;
    }

    @Override
    public String realmGet$lastSeenTime() {
        return lastSeenTime;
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
    public int realmGet$markAsLost() {
        return markAsLost;
    }

    @Override
    public String realmGet$markedByEmail() {
        return markedByEmail;
    }

    @Override
    public String realmGet$markedByUsername() {
        return markedByUsername;
    }

    @Override
    public String realmGet$masterKey() {
        return masterKey;
    }

    @Override
    public String realmGet$message() {
        return message;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    /**
     * Returns the boxed field, which may be null.
     */
    @Override
    public Integer realmGet$offline_status() {
        return offline_status;
    }

    @Override
    public String realmGet$passcode() {
        return passcode;
    }

    @Override
    public int realmGet$securityLevel() {
        return securityLevel;
    }

    @Override
    public int realmGet$sharedUserCount() {
        return sharedUserCount;
    }

    @Override
    public String realmGet$sharedUserWithEmail() {
        return sharedUserWithEmail;
    }

    @Override
    public String realmGet$sharerName() {
        return sharerName;
    }

    @Override
    public String realmGet$startDate() {
        return startDate;
    }

    @Override
    public String realmGet$timeCreated() {
        return timeCreated;
    }

    @Override
    public int realmGet$tone() {
        return tone;
    }

    @Override
    public String realmGet$userId() {
        return userId;
    }

    /**
     * Each realmSet$ method below assigns its argument straight to the field, with no check on
     * range or null.
     */
    @Override
    public void realmSet$accessRightsFlag(int accessRightsFlag) {
        this.accessRightsFlag = accessRightsFlag;
    }

    @Override
    public void realmSet$alertLevel(int alertLevel) {
        this.alertLevel = alertLevel;
    }

    @Override
    public void realmSet$devicePicture(String devicePicture) {
        this.devicePicture = devicePicture;
    }

    @Override
    public void realmSet$deviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    @Override
    public void realmSet$expiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$isAcceptedFlag(int isAcceptedFlag) {
        this.isAcceptedFlag = isAcceptedFlag;
    }

    @Override
    public void realmSet$isOwnerFlag(int isOwnerFlag) {
        this.isOwnerFlag = isOwnerFlag;
    }

    @Override
    public void realmSet$lastSeenTime(String lastSeenTime) {
        this.lastSeenTime = lastSeenTime;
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
    public void realmSet$markAsLost(int markAsLost) {
        this.markAsLost = markAsLost;
    }

    @Override
    public void realmSet$markedByEmail(String markedByEmail) {
        this.markedByEmail = markedByEmail;
    }

    @Override
    public void realmSet$markedByUsername(String markedByUsername) {
        this.markedByUsername = markedByUsername;
    }

    @Override
    public void realmSet$masterKey(String masterKey) {
        this.masterKey = masterKey;
    }

    @Override
    public void realmSet$message(String message) {
        this.message = message;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    /**
     * A null argument is stored as null, unlike the String defaults, which start as "".
     */
    @Override
    public void realmSet$offline_status(Integer offline_status) {
        this.offline_status = offline_status;
    }

    @Override
    public void realmSet$passcode(String passcode) {
        this.passcode = passcode;
    }

    @Override
    public void realmSet$securityLevel(int securityLevel) {
        this.securityLevel = securityLevel;
    }

    @Override
    public void realmSet$sharedUserCount(int sharedUserCount) {
        this.sharedUserCount = sharedUserCount;
    }

    @Override
    public void realmSet$sharedUserWithEmail(String sharedUserWithEmail) {
        this.sharedUserWithEmail = sharedUserWithEmail;
    }

    @Override
    public void realmSet$sharerName(String sharerName) {
        this.sharerName = sharerName;
    }

    @Override
    public void realmSet$startDate(String startDate) {
        this.startDate = startDate;
    }

    @Override
    public void realmSet$timeCreated(String timeCreated) {
        this.timeCreated = timeCreated;
    }

    @Override
    public void realmSet$tone(int tone) {
        this.tone = tone;
    }

    /**
     * Like the others, this setter runs both from the constructor defaults and from setUserId.
     */
    @Override
    public void realmSet$userId(String userId) {
        this.userId = userId;
    }
}
