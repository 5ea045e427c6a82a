/*
 * Builds and checks 4-byte integrity codes for the lock protocol. Each code is the last 4 bytes of
 * AES-encrypting the message, zero-padded or cut to one 16-byte block, with a shared key.
 * appendMic adds a code and removeMic strips and verifies one. getResponse verifies an incoming
 * message and answers with a 6-byte value plus its own code. generateKey and factoryKey supply
 * 16-byte keys.
 */
package com.Miteren.TheMiteRen.connection;

import com.Miteren.TheMiteRen.AppConfig;
import com.Miteren.TheMiteRen.util.MiteRenLogger;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.KeyGenerator;

public class MicUtil {

	static final String LOG_TAG = "MiteRen_Encryption";

	/**
	 * Shared by all three MIC methods: each clears it on entry and passes it to the logger before
	 * every return.
	 */
	static String log = "";


	//Append MIC after message
	public static byte[] appendMic(byte[] data, byte[] dataKey) {

		//Log
		log = "";
		// Each step below adds one line to the trace, which reaches the logger in one piece at the
		// end.
		appendLog("=====START APPEND MIC=====");
		appendLog("     Data Length: " + data.length);
		appendLog("     Data HexString: " + HexUtil.toHex(data));

		// Arrays.copyOf pads short input with zero bytes and truncates long input, so only the
		// first 16 bytes are covered. For example, the 2-byte lock command {01 00} becomes 01 00
		// followed by 14 zero bytes.
		byte[] data16 = Arrays.copyOf(data, 16);

		appendLog("     Data16 HexString: " + HexUtil.toHex(data16));

		byte[] result = AesCipher.encrypt(data16, dataKey);

		//Check encryption result
		if (result == null) {
			appendLog("=====FINISH APPEND MIC=====");
			MiteRenLogger.debugTagged(LOG_TAG, log);
			MiteRenLogger.error("Error: Encryption failed");
			return null;
		}

		appendLog("     EncryptedData HexString: " + HexUtil.toHex(result));

		// The MIC is the last 4 of the 16 cipher bytes. The output is the original data followed
		// by them, so a 2-byte command leaves as 6 bytes.
		byte[] MIC = Arrays.copyOfRange(result, result.length - 4, result.length);

		appendLog("     MIC HexString: " + HexUtil.toHex(MIC));

		byte[] output = new byte[data.length + MIC.length];
		System.arraycopy(data, 0, output, 0, data.length);
		System.arraycopy(MIC, 0, output, data.length, MIC.length);

		//Log
		appendLog("     Output HexString: " + HexUtil.toHex(output));
		appendLog("=====FINISH APPEND MIC=====");
		MiteRenLogger.debugTagged(LOG_TAG, log);

		return output;
	}

	//Remove MIC
	public static byte[] removeMic(byte[] data, byte[] dataKey) {

		//Log
		log = "";
		appendLog("=====START REMOVING MIC=====");
		appendLog("     Data Length: " + data.length);
		appendLog("     Data HexString: " + HexUtil.toHex(data));

		// Input must be at least 4 bytes long, or copyOfRange throws. With 6 bytes, bytes 0 to 1
		// are the value and bytes 2 to 5 the received MIC.
		byte[] MIC = Arrays.copyOfRange(data, data.length - 4, data.length);

		appendLog("     MIC HexString: " + HexUtil.toHex(MIC));

		byte[] value = Arrays.copyOf(data, data.length - 4);

		appendLog("     Value HexString: " + HexUtil.toHex(value));

		// Pads the value exactly as appendMic does, so a message built by appendMic with the same
		// key passes this check.
		byte[] value16 = Arrays.copyOf(value, 16);


		appendLog("     Value16 HexString: " + HexUtil.toHex(value16));

		byte[] result = AesCipher.encrypt(value16, dataKey);

		//Check encryption result
		if (result == null) {
			appendLog("=====FINISH REMOVING MIC=====");
			MiteRenLogger.debugTagged(LOG_TAG, log);
			MiteRenLogger.error("Error: Encryption failed");
			return null;
		}

		appendLog("     EncryptedValue HexString: " + HexUtil.toHex(result));

		byte[] encryptedMIC = Arrays.copyOfRange(result, result.length - 4, result.length);

		appendLog("     EncryptedMic HexString: " + HexUtil.toHex(encryptedMIC));

		if (Arrays.equals(MIC, encryptedMIC)) {

			//Log
			appendLog("     Success: MIC matched");
			appendLog("     Value HexString: " + HexUtil.toHex(value));
			appendLog("=====FINISH REMOVING MIC=====");
			MiteRenLogger.debugTagged(LOG_TAG, log);

			// Returns the value without its MIC. A null return covers both a failed encryption and
			// a mismatch.
			return value;

		}else{

			//Log
			appendLog("=====FINISH REMOVING MIC=====");
			MiteRenLogger.debugTagged(LOG_TAG, log);
			MiteRenLogger.error("Error: MIC unmatched");

			return null;
		}
	}

	//Get Response with MIC
	public static byte[] getResponse(byte[] data, byte[] dataKey) {

		//Log
		log = "";
		appendLog("=====START GETTING RESPONSE=====");
		appendLog("     Data Length: " + data.length);
		appendLog("     Data HexString: " + HexUtil.toHex(data));

		// Splits and checks the input exactly as removeMic does; only the steps after a match
		// differ.
		byte[] MIC = Arrays.copyOfRange(data, data.length - 4, data.length);

		appendLog("     MIC HexString: " + HexUtil.toHex(MIC));

		byte[] value = Arrays.copyOf(data, data.length - 4);

		appendLog("     Value HexString: " + HexUtil.toHex(value));

		byte[] value16 = Arrays.copyOf(value, 16);

		appendLog("     Value16 HexString: " + HexUtil.toHex(value16));

		byte[] result = AesCipher.encrypt(value16, dataKey);

		//Check encryption result
		if (result == null) {
			appendLog("=====FINISH GETTING RESPONSE=====");
			MiteRenLogger.debugTagged(LOG_TAG, log);
			MiteRenLogger.error("Error: Encryption failed");
			return null;
		}

		appendLog("     EncryptedValue HexString: " + HexUtil.toHex(result));

		byte[] encryptedMIC = Arrays.copyOfRange(result, result.length - 4, result.length);

		appendLog("     EncryptedMic HexString: " + HexUtil.toHex(encryptedMIC));

		if (Arrays.equals(MIC, encryptedMIC)) {

			appendLog("     Success: MIC matched");

			// The response is the first 6 bytes of the received value's ciphertext, not of the
			// value itself, so it depends on both the incoming message and the key.
			byte[] responseValue = Arrays.copyOf(result, 6);
			appendLog("     ResponseValue HexString: " + HexUtil.toHex(responseValue));

			byte[] responseValue16 = Arrays.copyOf(responseValue, 16);
			appendLog("     ResponseValue16 HexString: " + HexUtil.toHex(responseValue16));

			result = AesCipher.encrypt(responseValue16, dataKey);

			//Check encryption result
			if (result == null) {
				appendLog("=====FINISH GETTING RESPONSE=====");
				MiteRenLogger.debugTagged(LOG_TAG, log);
				MiteRenLogger.error("Error: Encryption failed");
				return null;
			}

			appendLog("     EncryptedResponseValue HexString: " + HexUtil.toHex(result));

			// A second encryption signs the response, giving 6 response bytes plus a 4-byte MIC,
			// 10 bytes in all.
			byte[] responseMIC = Arrays.copyOfRange(result, result.length - 4, result.length);

			appendLog("     ResponseMIC HexString: " + HexUtil.toHex(responseMIC));

			byte[] output = new byte[responseValue.length + responseMIC.length];
			System.arraycopy(responseValue, 0, output, 0, responseValue.length);
			System.arraycopy(responseMIC, 0, output, responseValue.length, responseMIC.length);

			//Log
			appendLog("     Output HexString: " + HexUtil.toHex(output));
			appendLog("=====FINISH GETTING RESPONSE=====");
			MiteRenLogger.debugTagged(LOG_TAG, log);

			return output;

		}else{

			//Log
			appendLog("=====FINISH GETTING RESPONSE=====");
			MiteRenLogger.debugTagged(LOG_TAG, log);
			MiteRenLogger.error("Error: MIC unmatched");

			return null;
		}
	}

	//Key Generator
	public static byte[] generateKey() {
		// Puts the generated AES key and the factoryKey bytes in one buffer and keeps its first 16
		// bytes, so the result is 16 bytes long whenever the buffer holds at least 16.
		try {
			KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
			SecureRandom secureRandom = new SecureRandom();
			keyGenerator.init(secureRandom);
			byte[] keyData = keyGenerator.generateKey().getEncoded();
			byte[] zeroBlock = factoryKey();
			byte[] padded = new byte[keyData.length + zeroBlock.length];
			System.arraycopy(keyData, 0, padded, 0, keyData.length);
			System.arraycopy(zeroBlock, 0, padded, keyData.length, zeroBlock.length);
			byte[] key = new byte[16];
			System.arraycopy(padded, 0, key, 0, 16);

			MiteRenLogger.debugTagged(LOG_TAG, "=====Start KeyGen=====\n" +
					"KeyHex: [redacted]");

			return key;

		} catch (NoSuchAlgorithmException e) {
			// Without an AES key generator, 16 bytes from SecureRandom.generateSeed serve as the
			// key.
			e.printStackTrace();
			SecureRandom secureRandom = new SecureRandom();
			byte[] key = secureRandom.generateSeed(16);

			MiteRenLogger.debugTagged(LOG_TAG, "=====Start KeyGen=====\n" +
					"KeyHex: [redacted]");

			return key;
		}
	}

	//Factory key: all zero
	public static byte[] factoryKey() {
		return HexUtil.fromHex("00000000000000000000000000000000");
	}

	//Logger
	private static void appendLog(String string) {
		// Nothing is collected outside debug mode. Every line after the first is joined with a
		// newline.
		if(AppConfig.debugMode) {
			log += log.isEmpty() ? ("" + string) : ("\n" + string);
		}
	}

}
