/*
 * Holds the values AppPreferences returns for boolean keys that were never written or were
 * removed; changing one changes what a fresh install reads back.
 */
package com.Miteren.TheMiteRen.inject;

public class Defaults {

    public static final Boolean DEFAULT_IS_LOGGED_IN = false;

    public static final Boolean DEFAULT_ASK_PERMISSION = true;

    public static final Boolean DEFAULT_SHOW_DEVICE_INTRO = true;


    /**
     * Default of "syncEnabled" (AppPreferences.isSyncEnabled).
     */
    public static final Boolean DEFAULT_SYNC_ENABLED = true;

    public static final Boolean DEFAULT_HIGH_SECURITY_LEVEL = false;

    public static final Boolean DEFAULT_USE_FINGERPRINT = false;

    public static final Boolean DEFAULT_PHONE_ALERT = true;

    public static final Boolean DEFAULT_MITEREN_ALERT = true;
}
