/*
 * Plain data holder for one sharing entry, mapped from JSON by Gson and copied through Parcels by
 * its Parcelable wrapper, which reads and writes the fields directly. Text fields default to empty
 * strings and flags to 0, so a new instance carries no nulls except message.
 */
package com.Miteren.TheMiteRen.model.businessModel;

import com.google.gson.annotations.SerializedName;

public class mSharer {

    /**
     * Gson fills this from the JSON key "_id".
     */
    @SerializedName(value = "_id")
    String id = "";
    String sharedUserWithEmail = "";
    String sharerName = "";
    int isAcceptedFlag = 0;
    String userId = "";
    String deviceUUID = "";
    String masterKey = "";
    int isOwnerFlag = 0;
    /**
     * Defaults to 2, unlike the other int flags, which start at 0.
     */
    int accessRightsFlag = 2;
    int securityLevel = 0;
    /**
     * startDate, expiryDate and timeCreated are kept as strings, with no parsing or format check
     * in this class.
     */
    String startDate = "";
    String expiryDate = "";
    String timeCreated = "";
    /**
     * Has no initializer, so it starts as null, and it has no accessor in this class; the
     * Parcelable wrapper reaches it through package access.
     */
    String message;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSharedUserWithEmail() {
        return sharedUserWithEmail;
    }

    public void setSharedUserWithEmail(String sharedUserWithEmail) {
        this.sharedUserWithEmail = sharedUserWithEmail;
    }

    public String getSharerName() {
        return sharerName;
    }

    public void setSharerName(String sharerName) {
        this.sharerName = sharerName;
    }

    public int getIsAcceptedFlag() {
        return isAcceptedFlag;
    }

    public void setIsAcceptedFlag(int isAcceptedFlag) {
        this.isAcceptedFlag = isAcceptedFlag;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public String getMasterKey() {
        return masterKey;
    }

    public void setMasterKey(String masterKey) {
        this.masterKey = masterKey;
    }

    public int getIsOwnerFlag() {
        return isOwnerFlag;
    }

    public void setIsOwnerFlag(int isOwnerFlag) {
        this.isOwnerFlag = isOwnerFlag;
    }

    public int getAccessRightsFlag() {
        return accessRightsFlag;
    }

    public void setAccessRightsFlag(int accessRightsFlag) {
        this.accessRightsFlag = accessRightsFlag;
    }

    public int getSecurityLevel() {
        return securityLevel;
    }

    public void setSecurityLevel(int securityLevel) {
        this.securityLevel = securityLevel;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getTimeCreated() {
        return timeCreated;
    }

    public void setTimeCreated(String timeCreated) {
        this.timeCreated = timeCreated;
    }

}
