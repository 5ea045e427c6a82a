/*
 * Stand-in for the interface Realm's annotation processor generates into the app for the model
 * com.Miteren.TheMiteRen.model.businessModel.mHistory: the realmGet$/realmSet$ accessor of each field.
 */
package io.realm;

public interface com_Miteren_TheMiteRen_model_businessModel_mHistoryRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$userId();
    public void realmSet$userId(String value);
    public String realmGet$username();
    public void realmSet$username(String value);
    public double realmGet$latitude();
    public void realmSet$latitude(double value);
    public double realmGet$longitude();
    public void realmSet$longitude(double value);
    public String realmGet$deviceName();
    public void realmSet$deviceName(String value);
    public String realmGet$deviceUUID();
    public void realmSet$deviceUUID(String value);
    public String realmGet$address();
    public void realmSet$address(String value);
    public int realmGet$unlockType();
    public void realmSet$unlockType(int value);
    public boolean realmGet$isLocked();
    public void realmSet$isLocked(boolean value);
    public String realmGet$timeCreated();
    public void realmSet$timeCreated(String value);
    public Boolean realmGet$offline_updated();
    public void realmSet$offline_updated(Boolean value);
}
