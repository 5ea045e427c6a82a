/*
 * Wraps a SharedPreferences.Editor with one typed setter for each key that AppPreferences reads,
 * so the key strings here must match the ones read there. Each setter treats null as removal of
 * its key and otherwise stores the value, then returns this for chaining. Nothing reaches storage
 * until the caller runs apply() or commit() on this editor, as each AppPreferences setter does.
 */
package com.Miteren.TheMiteRen.inject;

import android.content.SharedPreferences;

public class PreferencesEditor extends org.jraf.android.prefs.EditorWrapper {

    public PreferencesEditor(SharedPreferences.Editor editor) {
        super(editor);
    }

    /**
     * A null String removes the key instead of storing null, so AppPreferences.getAuthHeader then
     * reports an empty string; an empty string is stored as it is.
     */
    public PreferencesEditor setAuthHeader(String authHeader) {
        if (authHeader == null) {
            remove("authHeader");
        } else {
            putString("authHeader", authHeader);
        }
        return this;
    }

    /**
     * The null check comes first because booleanValue() on a null Boolean would throw
     * NullPointerException. Null instead deletes the key, which brings back the Defaults fallback
     * on the next read.
     */
    public PreferencesEditor setLoggedIn(Boolean isLoggedIn) {
        if (isLoggedIn == null) {
            remove("isLoggedIn");
        } else {
            putBoolean("isLoggedIn", isLoggedIn.booleanValue());
        }
        return this;
    }

    public PreferencesEditor setAskPermission(Boolean askPermission) {
        if (askPermission == null) {
            remove("askPermission");
        } else {
            putBoolean("askPermission", askPermission.booleanValue());
        }
        return this;
    }

    public PreferencesEditor setShowDeviceIntro(Boolean showDeviceIntro) {
        if (showDeviceIntro == null) {
            remove("showDeviceIntro");
        } else {
            putBoolean("showDeviceIntro", showDeviceIntro.booleanValue());
        }
        return this;
    }

    public PreferencesEditor setUserId(String userId) {
        if (userId == null) {
            remove("userId");
        } else {
            putString("userId", userId);
        }
        return this;
    }

    public PreferencesEditor setUserName(String userName) {
        if (userName == null) {
            remove("userName");
        } else {
            putString("userName", userName);
        }
        return this;
    }

    public PreferencesEditor setUserEmail(String userEmail) {
        if (userEmail == null) {
            remove("userEmail");
        } else {
            putString("userEmail", userEmail);
        }
        return this;
    }

    /**
     * Writes under "lastUserEmail", a key separate from "userEmail", so removing the current
     * user's email leaves this value in place.
     */
    public PreferencesEditor setLastUserEmail(String lastUsedEmail) {
        if (lastUsedEmail == null) {
            remove("lastUserEmail");
        } else {
            putString("lastUserEmail", lastUsedEmail);
        }
        return this;
    }

    public PreferencesEditor setHighSecurityLevel(Boolean highSecurityLevel) {
        if (highSecurityLevel == null) {
            remove("highSecurityLevel");
        } else {
            putBoolean("highSecurityLevel", highSecurityLevel.booleanValue());
        }
        return this;
    }

    public PreferencesEditor setUseFingerprint(Boolean useFingerprint) {
        if (useFingerprint == null) {
            remove("useFingerprint");
        } else {
            putBoolean("useFingerprint", useFingerprint.booleanValue());
        }
        return this;
    }

    public PreferencesEditor setPhoneAlert(Boolean phoneAlert) {
        if (phoneAlert == null) {
            remove("phoneAlert");
        } else {
            putBoolean("phoneAlert", phoneAlert.booleanValue());
        }
        return this;
    }

    public PreferencesEditor setMiterenAlert(Boolean miterenAlert) {
        if (miterenAlert == null) {
            remove("miterenAlert");
        } else {
            putBoolean("miterenAlert", miterenAlert.booleanValue());
        }
        return this;
    }

    /**
     * As with the other Boolean setters, null removes the entry, and AppPreferences.isSyncEnabled
     * then returns DEFAULT_SYNC_ENABLED.
     */
    public PreferencesEditor setSyncEnabled(Boolean syncEnabled) {
        if (syncEnabled == null) {
            remove("syncEnabled");
        } else {
            putBoolean("syncEnabled", syncEnabled.booleanValue());
        }
        return this;
    }
}
