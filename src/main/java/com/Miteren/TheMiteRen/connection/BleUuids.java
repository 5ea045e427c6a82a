package com.Miteren.TheMiteRen.connection;

import java.util.UUID;

public class BleUuids {

	public static final UUID deviceInfoService = UUID.fromString("0000180A-0000-1000-8000-00805F9B34FB");
	public static final UUID manufacturerNameChar = UUID.fromString("00002A29-0000-1000-8000-00805F9B34FB");
	public static final UUID modelNumberChar = UUID.fromString("00002A24-0000-1000-8000-00805F9B34FB");
	public static final UUID hardwareRevisionChar = UUID.fromString("00002A27-0000-1000-8000-00805F9B34FB");
	public static final UUID firmwareRevisionChar = UUID.fromString("00002A26-0000-1000-8000-00805F9B34FB");

	public static final UUID genericAccessService = UUID.fromString("00001800-0000-1000-8000-00805F9B34FB");
	public static final UUID deviceNameChar = UUID.fromString("00002A00-0000-1000-8000-00805F9B34FB");
	public static final UUID appearanceChar = UUID.fromString("00002A01-0000-1000-8000-00805F9B34FB");
	public static final UUID peripheralConnParamsChar = UUID.fromString("00002A04-0000-1000-8000-00805F9B34FB");

	public static final UUID genericAttributeService = UUID.fromString("00001801-0000-1000-8000-00805F9B34FB");
	public static final UUID serviceChangedChar = UUID.fromString("00002A05-0000-1000-8000-00805F9B34FB");

	public static final UUID batteryService = UUID.fromString("0000180F-0000-1000-8000-00805F9B34FB");
	public static final UUID batteryLevelChar = UUID.fromString("00002A19-0000-1000-8000-00805F9B34FB");

	public static final UUID txPowerService = UUID.fromString("00001804-0000-1000-8000-00805F9B34FB");
	public static final UUID txPowerLevelChar = UUID.fromString("00002A07-0000-1000-8000-00805F9B34FB");

	public static final UUID immediateAlertService = UUID.fromString("00001802-0000-1000-8000-00805F9B34FB");
	public static final UUID alertLevelChar = UUID.fromString("00002A06-0000-1000-8000-00805F9B34FB");

	public static final UUID currentTimeService = UUID.fromString("00001805-0000-1000-8000-00805F9B34FB");
	public static final UUID currentTimeChar = UUID.fromString("00002A2B-0000-1000-8000-00805F9B34FB");

	//特定介面characteristic的開關啟用

	public static final UUID clientCharConfigDescriptor = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	// MiteRen service
	public static final UUID miterenServiceUuid = UUID.fromString("259D0001-2ED9-4645-8BDA-5267DB5CABB7");
	public static final UUID miterenCharacteristic0002 = UUID.fromString("259D0002-2ED9-4645-8BDA-5267DB5CABB7");
	public static final UUID miterenCharacteristic0007 = UUID.fromString("259D0007-2ED9-4645-8BDA-5267DB5CABB7");
	public static final UUID miterenCharacteristic0008 = UUID.fromString("259D0008-2ED9-4645-8BDA-5267DB5CABB7");
	public static final UUID miterenCharacteristic0004 = UUID.fromString("259D0004-2ED9-4645-8BDA-5267DB5CABB7");
	public static final UUID miterenCharacteristic0005 = UUID.fromString("259D0005-2ED9-4645-8BDA-5267DB5CABB7");
	public static final UUID miterenCharacteristic0010 = UUID.fromString("259D0010-2ED9-4645-8BDA-5267DB5CABB7");
	public static final UUID miterenCharacteristic0011 = UUID.fromString("259D0011-2ED9-4645-8BDA-5267DB5CABB7");
	public static final UUID miterenCharacteristic0012 = UUID.fromString("259D0012-2ED9-4645-8BDA-5267DB5CABB7");
	public static final UUID miterenCharacteristic0013 = UUID.fromString("259D0013-2ED9-4645-8BDA-5267DB5CABB7");
	public static final UUID miterenCharacteristic0016 = UUID.fromString("259D0016-2ED9-4645-8BDA-5267DB5CABB7");
	public static final UUID miterenCharacteristic0017 = UUID.fromString("259D0017-2ED9-4645-8BDA-5267DB5CABB7");
	public static final UUID miterenCharacteristic0018 = UUID.fromString("259D0018-2ED9-4645-8BDA-5267DB5CABB7");
	public static final UUID miterenCharacteristic0019 = UUID.fromString("259D0019-2ED9-4645-8BDA-5267DB5CABB7");

	//DFU(Device Firmware Update) service
	public static final UUID nordicDfuService =  UUID.fromString("00001530-1212-EFDE-1523-785FEABCD123");
	public static final UUID nordicDfuControlPoint =  UUID.fromString("00001531-1212-EFDE-1523-785FEABCD123");
	public static final UUID nordicDfuPacket =  UUID.fromString("00001532-1212-EFDE-1523-785FEABCD123");

	// Characteristic MAGIC values
	public static final byte[] disableNotificationValue = new byte[] {0x00, 0x00};
	public static final byte[] enableNotificationValue = new byte[] {0x01, 0x00};

	public static final byte[] valueZero = new byte[] {0x00};
	public static final byte[] valueOne = new byte[] {0x01};
	public static final byte[] valueTwo = new byte[] {0x02};

	public static final byte[] valueOneB = new byte[] {0x01};
	public static final byte[] valueOneFour = new byte[] {0x01,0x04};

}
