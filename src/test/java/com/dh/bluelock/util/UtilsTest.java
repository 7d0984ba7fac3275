/*
 * Checks the hex frames Utils builds, the fields it parses from answers, and the lock-name rule of
 * LEDevice. A frame is AA00, a command byte, a length byte counting the payload bytes, then the
 * payload; strings go as a length byte plus UTF-8 bytes.
 */
package com.dh.bluelock.util;

import static org.junit.Assert.assertEquals;

import com.dh.bluelock.object.LEDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Utils' frames and answers as the lock reads and sends them, and LEDevice's name rule. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void framesCarryIdPswAndNumberFields() {
		assertEquals("AA0016" + "0E" + "A1B2C3D4" + "03313233" + "001E" + "0258" + "01" + "00",
				Utils.buildSetDeviceConfigO2O("A1B2C3D4", "123", 30, 600, 1, 0));
		// The payload "03313233" is 4 bytes, a length byte plus the 3 bytes of "123", hence the
		// length 04.
		assertEquals("AA0015" + "04" + "03313233", Utils.buildReadLockInfoO2O("123"));
		assertEquals("AA007A00", Utils.buildReadVerInfo());
		assertEquals("AA007F05FFFFFFFF00", Utils.buildDefaultDevice("FFFFFFFF"));
		assertEquals("AA0021" + "04" + "01" + "024142", Utils.buildOpenCloseDevice("AB", 1));
		// The length 0x11 = 17 bytes: id 4, the "1" field 2, type 1, two string fields of 3 each,
		// year 07EA (2026) 2, month 1 and day 1.
		assertEquals("AA0023" + "11" + "A1B2C3D4" + "0131" + "02" + "025531" + "023132" + "07EA" + "0C" + "1F",
				Utils.buildAddPaswdAndCardKey("A1B2C3D4", "1", 2, "U1", "12", 2026, 12, 31));
		assertEquals("AA000B" + "0A" + "A1B2C3D4" + "0131" + "02" + "025057",
				Utils.buildConfigWifiPassword("A1B2C3D4", "1", "PW"));
		assertEquals("AA0002" + "0F" + "A1B2C3D4" + "0131" + "7F000001" + "15E1" + "02" + "6C6B",
				Utils.buildConfigServe("A1B2C3D4", "1", "7F000001", 5601, "lk"));
	}

	@Test
	public void strFieldsAreUtf8AndHexIsLowDigits() {
		// Each 门 is three UTF-8 bytes, so two of them give the length 06.
		assertEquals("AA0019" + "0D" + "A1B2C3D4" + "0131" + "06E997A8E997A8", Utils.buildModifyNameO2O("A1B2C3D4", "1", "门门"));
		// Only the low digits are kept: -1 gives FF and 0x10A gives 0A.
		assertEquals("FF", Utils.Int2HexStr(-1, 2));
		assertEquals("0A", Utils.Int2HexStr(0x10A, 2));
		assertEquals(255, Utils.hexStr2Int("FF"));
	}

	@Test
	public void answersAreReadFieldByFieldAndStopAtTheEnd() {
		assertEquals(Arrays.asList("A1B2C3D4", "00", "01.02.03.04", "05"), Utils.parseReadVerInfo("A1B2C3D4000102030405"));
		// Numbers stay as hex strings, e.g. 001E for 30.
		assertEquals(Arrays.asList("A1B2C3D4", "00", "001E", "0258", "01", "00"),
				Utils.parseReadDeviceConfigO2O("A1B2C3D400001E02580100"));
		assertEquals(Arrays.asList("A1B2C3D4", "00", "02", "01", "门A", "01"),
				Utils.parseReadPaswdAndCardKey("A1B2C3D4000201" + "04E997A841" + "01"));
		assertEquals(Arrays.asList("A1B2C3D4", "01"), Utils.parseOpenDeviceO2O("A1B2C3D401"));
		assertEquals(Arrays.asList("A1B2C3D4", "00", "19", "0C", "1F", "17", "3B", "3B"),
				Utils.parseReadClock("A1B2C3D400190C1F173B3B"));
	}

	@Test
	public void leDeviceTakesTypeAndIdFromALockNameOnly() {
		// Type and id are read only from a name of "DH", a two-character type and exactly eight
		// hex digits; a name too short or too long, the type xx, or a G in the id gives both
		// empty.
		LEDevice lock = new LEDevice("AA:BB:CC:00:00:01", "DH02A1B2C3D4");
		assertEquals("02", lock.getDeviceType());
		assertEquals("A1B2C3D4", lock.getDeviceId());
		for (String name : new String[] {"Phone", "DH02A1B2C3D", "DH02A1B2C3D4E", "DHxxA1B2C3D4", "DH02A1B2C3G4"}) {
			assertEquals("", new LEDevice("AA:BB:CC:00:00:01", name).getDeviceType());
			assertEquals("", new LEDevice("AA:BB:CC:00:00:01", name).getDeviceId());
		}
	}
}
