/*
 * Stand-in for the interface Realm's annotation processor generates into the app for the model
 * com.Miteren.TheMiteRen.model.businessModel.mMiteren: the realmGet$/realmSet$ accessor of each field.
 */
package io.realm;

public interface com_Miteren_TheMiteRen_model_businessModel_mMiterenRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$userId();
    public void realmSet$userId(String value);
    public String realmGet$deviceUUID();
    public void realmSet$deviceUUID(String value);
    public String realmGet$devicePicture();
    public void realmSet$devicePicture(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$passcode();
    public void realmSet$passcode(String value);
    public String realmGet$timeCreated();
    public void realmSet$timeCreated(String value);
    public double realmGet$latitude();
    public void realmSet$latitude(double value);
    public double realmGet$longitude();
    public void realmSet$longitude(double value);
    public int realmGet$alertLevel();
    public void realmSet$alertLevel(int value);
    public String realmGet$lastSeenTime();
    public void realmSet$lastSeenTime(String value);
    public String realmGet$markedByUsername();
    public void realmSet$markedByUsername(String value);
    public String realmGet$markedByEmail();
    public void realmSet$markedByEmail(String value);
    public int realmGet$markAsLost();
    public void realmSet$markAsLost(int value);
    public int realmGet$tone();
    public void realmSet$tone(int value);
    public String realmGet$masterKey();
    public void realmSet$masterKey(String value);
    public int realmGet$sharedUserCount();
    public void realmSet$sharedUserCount(int value);
    public String realmGet$sharedUserWithEmail();
    public void realmSet$sharedUserWithEmail(String value);
    public String realmGet$sharerName();
    public void realmSet$sharerName(String value);
    public int realmGet$isAcceptedFlag();
    public void realmSet$isAcceptedFlag(int value);
    public int realmGet$isOwnerFlag();
    public void realmSet$isOwnerFlag(int value);
    public int realmGet$accessRightsFlag();
    public void realmSet$accessRightsFlag(int value);
    public int realmGet$securityLevel();
    public void realmSet$securityLevel(int value);
    public String realmGet$startDate();
    public void realmSet$startDate(String value);
    public String realmGet$expiryDate();
    public void realmSet$expiryDate(String value);
    public String realmGet$message();
    public void realmSet$message(String value);
    public Integer realmGet$offline_status();
    public void realmSet$offline_status(Integer value);
}
