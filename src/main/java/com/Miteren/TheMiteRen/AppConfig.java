package com.Miteren.TheMiteRen;

import com.Miteren.TheMiteRen.util.SignatureHelper;
import com.Miteren.TheMiteRen.jni.JNI;

public class AppConfig {
	public static final String nativeKey= JNI.getInstance().getBaseUrl();
	public static final String nativeIv= JNI.getInstance().getFBaseUrl();
	public static final boolean debugMode= SignatureHelper.isEnabled();
}
