/*
 * Encrypts one buffer with raw AES in ECB mode, without padding, and logs the input and output in
 * hex.
 */
package com.Miteren.TheMiteRen.connection;

import com.Miteren.TheMiteRen.util.MiteRenLogger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    /**
     * The input must be a multiple of 16 bytes and the key a valid AES length. Any other size, or
     * any cipher error, is caught and turned into a null return that callers must check.
     */
    public static byte[] encrypt(byte[] input, byte[] key) {

        MiteRenLogger.debugTagged(MicUtil.LOG_TAG, "=====Start Encryption=====\n" +
                "     encryptionKey: [redacted]\n" +
                "     InputDataHex: " + HexUtil.toHex(input));

        try {
            SecretKeySpec keySpec= new SecretKeySpec(key, "AES");
            Cipher cipher= Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);

            byte[] result= cipher.doFinal(input);

            MiteRenLogger.debugTagged(MicUtil.LOG_TAG, "     OutputDataHex: " + HexUtil.toHex(result) + "\n" +
                    "=====Finish Decryption=====");

            return result;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
