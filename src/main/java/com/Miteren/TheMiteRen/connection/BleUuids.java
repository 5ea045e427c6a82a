/*
 * Holds the Bluetooth LE identifiers and fixed payloads the app uses with the lock. These are the
 * standard GATT services, each followed by its characteristics, then the MiteRen vendor set and a
 * firmware update service. The byte arrays are raw values written to characteristics.
 */
package com.Miteren.TheMiteRen.connection;

import java.util.UUID;

public class BleUuids {

	/**
	 * The standard entries share one base UUID and differ only in the four hex digits after the
	 * leading zeros, so adding one means changing just those digits.
	 */
	public static final UUID SERVICE_DEVICE_INFO = UUID.fromString("0000180A-0000-1000-8000-00805F9B34FB");
	public static final UUID manufacturerNameChar = UUID.fromString("00002A29-0000-1000-8000-00805F9B34FB");
	public static final UUID modelNumberChar = UUID.fromString("00002A24-0000-1000-8000-00805F9B34FB");
	public static final UUID hardwareRevisionChar = UUID.fromString("00002A27-0000-1000-8000-00805F9B34FB");
	public static final UUID CHARACTERISTICS_FIRMWARE_VERSION = UUID.fromString("00002A26-0000-1000-8000-00805F9B34FB");

	public static final UUID genericAccessService = UUID.fromString("00001800-0000-1000-8000-00805F9B34FB");
	public static final UUID deviceNameChar = UUID.fromString("00002A00-0000-1000-8000-00805F9B34FB");
	public static final UUID appearanceChar = UUID.fromString("00002A01-0000-1000-8000-00805F9B34FB");
	public static final UUID peripheralConnParamsChar = UUID.fromString("00002A04-0000-1000-8000-00805F9B34FB");

	public static final UUID genericAttributeService = UUID.fromString("00001801-0000-1000-8000-00805F9B34FB");
	public static final UUID serviceChangedChar = UUID.fromString("00002A05-0000-1000-8000-00805F9B34FB");

	public static final UUID SERVICE_BATTERY = UUID.fromString("0000180F-0000-1000-8000-00805F9B34FB");
	public static final UUID CHARACTERISTICS_BATTERY_LEVEL = UUID.fromString("00002A19-0000-1000-8000-00805F9B34FB");

	public static final UUID SERVICE_TX_POWER = UUID.fromString("00001804-0000-1000-8000-00805F9B34FB");
	public static final UUID CHARACTERISTICS_TX_POWER = UUID.fromString("00002A07-0000-1000-8000-00805F9B34FB");

	public static final UUID SERVICE_IMEDIATE_ALERT = UUID.fromString("00001802-0000-1000-8000-00805F9B34FB");
	public static final UUID CHARACTERISTICS_IMEDIATE_ALERT = UUID.fromString("00002A06-0000-1000-8000-00805F9B34FB");

	public static final UUID currentTimeService = UUID.fromString("00001805-0000-1000-8000-00805F9B34FB");
	public static final UUID CHARACTERISTICS_CURRENT_TIME = UUID.fromString("00002A2B-0000-1000-8000-00805F9B34FB");

	//特定介面characteristic的開關啟用

	public static final UUID CHARACTERISTICS_CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	// MiteRen services (259Dxxxx-2ED9-4645-8BDA-5267DB5CABB7): 0001 device (0002 status, 0007 settings,
	// 0008 manual unlock code), 0004 power savings (0005 shutdown time), 0010 event logs (0011 number of
	// records, 0012 record, 0013 pointer forward), 0016 encryption (0017 challenge, 0018 rekey, 0019 response).
	// Commands before the MIC: unlock {00 00}, lock {01 00} on 0002; next record {01} on 0013.
	public static final UUID SERVICE_MITEREN = UUID.fromString("259D0001-2ED9-4645-8BDA-5267DB5CABB7");
	/**
	 * The MiteRen service and characteristics all share the suffix -2ED9-4645-8BDA-5267DB5CABB7,
	 * and only the first group varies.
	 */
	public static final UUID CHARACTERISTICS_DEVICE_STATUS = UUID.fromString("259D0002-2ED9-4645-8BDA-5267DB5CABB7");
	public static final UUID CHARACTERISTICS_SETTINGS = UUID.fromString("259D0007-2ED9-4645-8BDA-5267DB5CABB7");
	public static final UUID CHARACTERISTICS_MANUAL_UNLOCK_CODE = UUID.fromString("259D0008-2ED9-4645-8BDA-5267DB5CABB7");
	public static final UUID SERVICE_POWER_SAVINGS = UUID.fromString("259D0004-2ED9-4645-8BDA-5267DB5CABB7");
	public static final UUID CHARACTERISTICS_SYSTEM_SHUTDOWN_TIME = UUID.fromString("259D0005-2ED9-4645-8BDA-5267DB5CABB7");
	public static final UUID SERVICE_EVENTLOGS = UUID.fromString("259D0010-2ED9-4645-8BDA-5267DB5CABB7");
	public static final UUID CHARACTERISTICS_NUMBER_OF_RECORDS = UUID.fromString("259D0011-2ED9-4645-8BDA-5267DB5CABB7");
	public static final UUID CHARACTERISTICS_EVENTLOG_RECORD = UUID.fromString("259D0012-2ED9-4645-8BDA-5267DB5CABB7");
	public static final UUID CHARACTERISTICS_POINTER_FORWARD = UUID.fromString("259D0013-2ED9-4645-8BDA-5267DB5CABB7");
	public static final UUID SERVICE_ENCRYPTION = UUID.fromString("259D0016-2ED9-4645-8BDA-5267DB5CABB7");
	/**
	 * This constant holds 259D0017, which the list above calls the challenge. 259D0019, the
	 * response, is CHARACTERISTICS_SEND_RESPONSE.
	 */
	public static final UUID CHARACTERISTICS_RESPONSE_CODE = UUID.fromString("259D0017-2ED9-4645-8BDA-5267DB5CABB7");
	public static final UUID CHARACTERISTICS_REKEY = UUID.fromString("259D0018-2ED9-4645-8BDA-5267DB5CABB7");
	public static final UUID CHARACTERISTICS_SEND_RESPONSE = UUID.fromString("259D0019-2ED9-4645-8BDA-5267DB5CABB7");

	//DFU(Device Firmware Update) service
	public static final UUID SERVICE_DFU =  UUID.fromString("00001530-1212-EFDE-1523-785FEABCD123");
	/**
	 * The DFU entries use their own base, unlike the MiteRen ones, and only the op-code and packet
	 * characteristics are defined here.
	 */
	public static final UUID CHARACTERISTICS_OP_CODE =  UUID.fromString("00001531-1212-EFDE-1523-785FEABCD123");
	public static final UUID nordicDfuPacket =  UUID.fromString("00001532-1212-EFDE-1523-785FEABCD123");

	// Characteristic MAGIC values
	public static final byte[] WRITE_UNLOCK_MITEREN = new byte[] {0x00, 0x00};
	/**
	 * These arrays are public and mutable, so changing an element changes the value every later
	 * writer sends. Copy an array before editing it.
	 */
	public static final byte[] WRITE_LOCK_MITEREN = new byte[] {0x01, 0x00};

	/**
	 * Single-byte alert levels 0, 1 and 2, in the order the names give.
	 */
	public static final byte[] WRITE_DISABLE_ALERT = new byte[] {0x00};
	public static final byte[] WRITE_MILD_ALERT = new byte[] {0x01};
	public static final byte[] WRITE_HIGH_ALERT = new byte[] {0x02};

	public static final byte[] EVENTLOG_NEXT_RECORD = new byte[] {0x01};
	public static final byte[] DFU_OP_CODE = new byte[] {0x01,0x04};

}
