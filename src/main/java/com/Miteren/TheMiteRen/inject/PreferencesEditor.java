package com.Miteren.TheMiteRen.inject;

import android.content.SharedPreferences;

/**
 * Setters only stage changes on the wrapped editor and return this for chaining; nothing is
 * written until the caller applies or commits.
 */
public class PreferencesEditor extends org.a.a.a.a_2 {

    public PreferencesEditor(SharedPreferences.Editor editor) {
        super(editor);
    }

    public PreferencesEditor setAuthHeader(String authHeader) {
        if (authHeader == null) {
            // A null value removes the key instead of storing null, so the matching getter falls
            // back to its default from Defaults or to an empty string.
            f("authHeader");
        } else {
            a("authHeader", authHeader);
        }
        return this;
    }

    public PreferencesEditor setLoggedIn(Boolean isLoggedIn) {
        if (isLoggedIn == null) {
            f("isLoggedIn");
        } else {
            // Unboxed here only after the null check, so a null Boolean never reaches
            // booleanValue().
            a("isLoggedIn", isLoggedIn.booleanValue());
        }
        return this;
    }

    public PreferencesEditor setAskPermission(Boolean askPermission) {
        if (askPermission == null) {
            f("askPermission");
        } else {
            a("askPermission", askPermission.booleanValue());
        }
        return this;
    }

    public PreferencesEditor setShowDeviceIntro(Boolean showDeviceIntro) {
        if (showDeviceIntro == null) {
            f("showDeviceIntro");
        } else {
            a("showDeviceIntro", showDeviceIntro.booleanValue());
        }
        return this;
    }

    public PreferencesEditor setUserId(String userId) {
        if (userId == null) {
            f("userId");
        } else {
            a("userId", userId);
        }
        return this;
    }

    public PreferencesEditor setUserName(String userName) {
        if (userName == null) {
            f("userName");
        } else {
            a("userName", userName);
        }
        return this;
    }

    public PreferencesEditor setUserEmail(String userEmail) {
        if (userEmail == null) {
            f("userEmail");
        } else {
            a("userEmail", userEmail);
        }
        return this;
    }

    /**
     * The stored key is "lastUserEmail", and AppPreferences reads it under that same name.
     */
    public PreferencesEditor setLastUserEmail(String lastUsedEmail) {
        if (lastUsedEmail == null) {
            f("lastUserEmail");
        } else {
            a("lastUserEmail", lastUsedEmail);
        }
        return this;
    }

    public PreferencesEditor setHighSecurityLevel(Boolean highSecurityLevel) {
        if (highSecurityLevel == null) {
            f("highSecurityLevel");
        } else {
            a("highSecurityLevel", highSecurityLevel.booleanValue());
        }
        return this;
    }

    public PreferencesEditor setUseFingerprint(Boolean useFingerprint) {
        if (useFingerprint == null) {
            f("useFingerprint");
        } else {
            a("useFingerprint", useFingerprint.booleanValue());
        }
        return this;
    }

    public PreferencesEditor setPhoneAlert(Boolean phoneAlert) {
        if (phoneAlert == null) {
            f("phoneAlert");
        } else {
            a("phoneAlert", phoneAlert.booleanValue());
        }
        return this;
    }

    public PreferencesEditor setMiterenAlert(Boolean miterenAlert) {
        if (miterenAlert == null) {
            f("miterenAlert");
        } else {
            a("miterenAlert", miterenAlert.booleanValue());
        }
        return this;
    }
}
