/*
 * Computes a single-line Base64 SHA digest of the app's signing certificate; isEnabled always
 * returns false.
 */
package com.Miteren.TheMiteRen.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;

public class SignatureHelper {


    public static boolean isEnabled() {
        return false;
    }

    public static String getSignatureHash(Context context) {
        String sig = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getApplicationContext().getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            // When there are several signatures, each one is hashed but only the last hash is
            // kept.
            for (Signature signature : signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                sig = new String(Base64.encode(md.digest(), 0));
                // Base64 flag 0 (DEFAULT) wraps the output with line breaks, so these are stripped
                // to leave a single line.
                sig = sig.replace("\n", "").replace("\r", "");
            }
        } catch (Exception ex) {
            Log.e("Exception", ex.toString());
            // On failure, the last finished hash is returned, or an empty string if none was
            // finished.
            return sig;
        }
        return sig;
    }
}
