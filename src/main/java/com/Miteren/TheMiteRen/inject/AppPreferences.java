/*
 * Keeps the app's login, user and setting values in the context's default SharedPreferences,
 * behind one lazily created shared instance. Reads use the inherited contains, getString and
 * getBoolean calls. A missing String key yields an empty string, and a missing boolean key yields
 * the matching constant from Defaults. Each setter or clear method opens a fresh
 * PreferencesEditor, changes one key and calls apply() at once, so this object can read the new
 * value straight away. Setters return this, so calls can be chained, but each call is its own
 * separate write.
 */
package com.Miteren.TheMiteRen.inject;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences extends org.jraf.android.prefs.SharedPreferencesWrapper {
    /**
     * Created on the first getInstance call and reused by every later call, whatever Context that
     * call passes.
     */
    private static AppPreferences instance;

    /**
     * Routes the plain SharedPreferences edit() to openEditor, so any caller, even one that sees
     * this only as SharedPreferences, gets the key-aware PreferencesEditor.
     */
    @Override
    @SuppressLint(value = {"CommitPrefEdits"})
    public SharedPreferences.Editor edit() {
        return this.openEditor();
    }

    /**
     * Only the first call's Context picks the preferences file: the instance is built from that
     * Context's default SharedPreferences and returned unchanged on each later call.
     */
    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(AppPreferences.getDefaultPreferences(context));
        }
        return instance;
    }

    protected static SharedPreferences getDefaultPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public AppPreferences(SharedPreferences preferences) {
        super(preferences);
    }

    /**
     * Must call super.edit() rather than edit(), because the overridden edit() calls back into
     * this method and would recurse until the stack overflows. The returned editor writes nothing
     * until apply() or commit() is called.
     */
    @SuppressLint(value = {"CommitPrefEdits"})
    public PreferencesEditor openEditor() {
        return new PreferencesEditor(super.edit());
    }

    /**
     * Returns an empty string, not null, when the key is absent; every String getter in this class
     * uses the same contains-then-get pattern.
     */
    public String getAccessToken() {
        if (!this.contains("accessToken")) {
            return "";
        }
        return this.getString("accessToken", null);
    }

    public String getAuthHeader() {
        if (!this.contains("authHeader")) {
            return "";
        }
        return this.getString("authHeader", null);
    }

    /**
     * Passing null removes the key through PreferencesEditor.setAuthHeader, after which
     * getAuthHeader returns an empty string, so it has the same effect as clearAuthHeader.
     */
    public AppPreferences setAuthHeader(String authHeader) {
        this.openEditor().setAuthHeader(authHeader).apply();
        return this;
    }

    public AppPreferences clearAuthHeader() {
        this.openEditor().remove("authHeader").apply();
        return this;
    }

    public Boolean isLoggedIn() {
        return this.loadLoggedIn();
    }

    /**
     * Falls back to Defaults only when the key is absent, so a stored false is returned as false.
     * Example: before any write, isLoggedIn gives DEFAULT_IS_LOGGED_IN (false); after
     * setAuthenticated(true) it gives true; after setAuthenticated(null) the key is removed and it
     * gives false again.
     */
    public Boolean loadLoggedIn() {
        if (!this.contains("isLoggedIn")) {
            return Defaults.DEFAULT_IS_LOGGED_IN;
        }
        return this.getBoolean("isLoggedIn", false);
    }

    public AppPreferences setAuthenticated(Boolean isLoggedIn) {
        this.openEditor().setLoggedIn(isLoggedIn).apply();
        return this;
    }

    public Boolean isAskPermission() {
        return this.loadAskPermission();
    }

    /**
     * Here the default is true, so an unwritten key differs from a stored false. With no
     * askPermission entry this returns true, after setAskPermission(false) it returns false, and
     * setAskPermission(null) brings back true.
     */
    public Boolean loadAskPermission() {
        if (!this.contains("askPermission")) {
            return Defaults.DEFAULT_ASK_PERMISSION;
        }
        return this.getBoolean("askPermission", false);
    }

    public AppPreferences setAskPermission(Boolean askPermission) {
        this.openEditor().setAskPermission(askPermission).apply();
        return this;
    }

    public Boolean isShowDeviceIntro() {
        return this.loadShowDeviceIntro();
    }

    public Boolean loadShowDeviceIntro() {
        if (!this.contains("showDeviceIntro")) {
            return Defaults.DEFAULT_SHOW_DEVICE_INTRO;
        }
        return this.getBoolean("showDeviceIntro", false);
    }

    public AppPreferences setShowDeviceIntro(Boolean showDeviceIntro) {
        this.openEditor().setShowDeviceIntro(showDeviceIntro).apply();
        return this;
    }

    public String getUserId() {
        if (!this.contains("userId")) {
            return "";
        }
        return this.getString("userId", null);
    }

    /**
     * To change several keys in one write, chain the PreferencesEditor setters on openEditor() and
     * call apply() once, instead of calling these one-key setters in turn.
     */
    public AppPreferences setUserId(String userId) {
        this.openEditor().setUserId(userId).apply();
        return this;
    }

    public AppPreferences clearUserId() {
        this.openEditor().remove("userId").apply();
        return this;
    }

    public String getUserName() {
        if (!this.contains("userName")) {
            return "";
        }
        return this.getString("userName", null);
    }

    public AppPreferences setUserName(String userName) {
        this.openEditor().setUserName(userName).apply();
        return this;
    }

    public AppPreferences clearUserName() {
        this.openEditor().remove("userName").apply();
        return this;
    }

    public String getUserEmail() {
        if (!this.contains("userEmail")) {
            return "";
        }
        return this.getString("userEmail", null);
    }

    public AppPreferences setUserEmail(String userEmail) {
        this.openEditor().setUserEmail(userEmail).apply();
        return this;
    }

    public AppPreferences clearUserEmail() {
        this.openEditor().remove("userEmail").apply();
        return this;
    }

    /**
     * There is no clear method for this key; setLastEmail(null) removes it instead.
     */
    public String getLastEmail() {
        if (!this.contains("lastUserEmail")) {
            return "";
        }
        return this.getString("lastUserEmail", null);
    }

    public AppPreferences setLastEmail(String lastUsedEmail) {
        this.openEditor().setLastUserEmail(lastUsedEmail).apply();
        return this;
    }

    public Boolean isHighSecurityLevel() {
        return this.loadHighSecurityLevel();
    }

    public Boolean loadHighSecurityLevel() {
        if (!this.contains("highSecurityLevel")) {
            return Defaults.DEFAULT_HIGH_SECURITY_LEVEL;
        }
        return this.getBoolean("highSecurityLevel", false);
    }

    public AppPreferences setHighSecurityLevel(Boolean highSecurity) {
        this.openEditor().setHighSecurityLevel(highSecurity).apply();
        return this;
    }

    public Boolean isUseFingerprint() {
        return this.loadUseFingerprint();
    }

    public Boolean loadUseFingerprint() {
        if (!this.contains("useFingerprint")) {
            return Defaults.DEFAULT_USE_FINGERPRINT;
        }
        return this.getBoolean("useFingerprint", false);
    }

    public AppPreferences setUseFingerprint(Boolean useFingerprint) {
        this.openEditor().setUseFingerprint(useFingerprint).apply();
        return this;
    }

    public Boolean isPhoneAlert() {
        return this.loadPhoneAlert();
    }

    public Boolean loadPhoneAlert() {
        if (!this.contains("phoneAlert")) {
            return Defaults.DEFAULT_PHONE_ALERT;
        }
        return this.getBoolean("phoneAlert", false);
    }

    public AppPreferences setPhoneAlert(Boolean phoneAlert) {
        this.openEditor().setPhoneAlert(phoneAlert).apply();
        return this;
    }

    public Boolean isMiterenAlert() {
        return this.loadMiterenAlert();
    }

    public Boolean loadMiterenAlert() {
        if (!this.contains("miterenAlert")) {
            return Defaults.DEFAULT_MITEREN_ALERT;
        }
        return this.getBoolean("miterenAlert", false);
    }

    public AppPreferences setMiterenAlert(Boolean miterenAlert) {
        this.openEditor().setMiterenAlert(miterenAlert).apply();
        return this;
    }

    /**
     * Reads the key directly rather than through a load method. When the key is absent it returns
     * DEFAULT_SYNC_ENABLED, which is true.
     */
    public Boolean isSyncEnabled() {
        if (!this.contains("syncEnabled")) {
            return Defaults.DEFAULT_SYNC_ENABLED;
        }
        return this.getBoolean("syncEnabled", false);
    }

    public AppPreferences setSyncEnabled(Boolean syncEnabled) {
        this.openEditor().setSyncEnabled(syncEnabled).apply();
        return this;
    }
}
