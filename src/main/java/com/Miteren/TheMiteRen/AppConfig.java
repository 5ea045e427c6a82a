/*
 * Each value is read once, when the class is first loaded: two base URLs from the JNI bridge and
 * the debug switch that gates MicUtil logging.
 */
package com.Miteren.TheMiteRen;

import com.Miteren.TheMiteRen.util.SignatureHelper;
import com.Miteren.TheMiteRen.jni.JNI;

public class AppConfig {
	public static final String baseUrl= JNI.getInstance().getBaseUrl();
	public static final String firmwareBaseUrl= JNI.getInstance().getFBaseUrl();
	public static final boolean debugMode= SignatureHelper.isEnabled();
}
