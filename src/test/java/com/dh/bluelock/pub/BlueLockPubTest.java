package com.dh.bluelock.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;

import com.dh.bluelock.BlueLockTestBase;
import com.dh.bluelock.callback.BlueLockPubCallBack;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.stubs.LockStandIn;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.zip.CRC32;

/** The SDK's calls (scan, connect, open, keys, clock, names, passwords, settings), as an app makes them. */
public class BlueLockPubTest extends BlueLockTestBase {

	/**
	 * bleInit gives 0 with BLE; after tearing down and switching the BLE feature off, a fresh
	 * instance gives -4.
	 */
	@Test
	public void startGivesZeroAndMinusFourWithoutBle() throws Exception {
		assertEquals(0, pub.bleInit(app));
		tearDownLock();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		pub = BlueLockPub.bleLockInit(app);
		assertEquals(-4, pub.bleInit(app));
	}

	/**
	 * HostStandIn sets the phone address 00:11:22:AA:BB:CC, and the serial is that address with
	 * the colons dropped.
	 */
	@Test
	public void bleSerialIsThePhoneAddressWithoutColons() {
		assertEquals("001122AABBCC", pub.getBleSerial());
	}

	@Test
	public void scanReportsLocksOnlyThenEnds() {
		// Renamed "Phone", this device no longer matches the lock name rule and is never reported.
		LockStandIn other = new LockStandIn(adapter, "AA:BB:CC:00:00:09", "00000009", "01", PSW);
		shadowOf(other.device).setName("Phone");
		pub.scanDevice(1000);
		lock.advertise(adapter, -60);
		other.advertise(adapter, -50);
		assertEquals(Arrays.asList("scanDeviceCallBack " + ID + " 0 -60"), events);
		List<LEDevice> found = new ArrayList<>();
		// A callback swapped in mid-scan receives the LEDevice with its type parsed from the name
		// and the latest rssi.
		pub.setResultCallBack(new com.dh.bluelock.imp.BlueLockPubCallBackBase(app) {
			@Override
			public void scanDeviceCallBack(LEDevice led, int status, int rssi) {
				found.add(led);
			}
		});
		lock.advertise(adapter, -61);
		assertEquals("01", found.get(0).getDeviceType());
		assertEquals(-61, found.get(0).getRssi());
		pub.setResultCallBack(recorder(events));
		// The 1000 ms scan ends exactly on time: 999 ms of fake time is not enough, one more ms
		// is.
		idleFor(999);
		assertFalse(events.contains("scanDeviceEndCallBack 0"));
		idleFor(1);
		assertTrue(events.contains("scanDeviceEndCallBack 0"));
		events.clear();
		// Once the scan has ended, advertisements are no longer reported.
		lock.advertise(adapter, -60);
		assertTrue(events.isEmpty());
	}

	@Test
	public void connectAndDisconnect() {
		// State 2 (connected), then service found 1: one result for each broadcast of
		// BluetoothBoardService.
		pub.connectDevice(dev);
		idle();
		assertEquals(Arrays.asList("connectDeviceCallBack 0 2", "servicefoundCallBack 0 1"), events);
		assertEquals(BluetoothProfile.STATE_CONNECTED, pub.getDeviceStatus(dev));
		assertEquals(Arrays.asList("connectDeviceCallBack 0 0", "disconnectDeviceCallBack 0 0"),
				run(() -> pub.disconnectDevice(dev)));
		assertEquals(BluetoothProfile.STATE_DISCONNECTED, pub.getDeviceStatus(dev));
	}

	@Test
	public void readDeviceInfo() {
		// Unconnected, the call fails with -1 and a zero id; connected, it reports the id and the
		// lock's battery of 90.
		assertEquals(Arrays.asList("readDeviceInfoCallBack -1 00000000 0"), run(() -> pub.readDeviceInfo(dev, PSW)));
		connect();
		assertEquals(Arrays.asList("readDeviceInfoCallBack 0 " + ID + " 90"), run(() -> pub.readDeviceInfo(dev, PSW)));
	}

	@Test
	public void readVerInfo() {
		connect();
		// The lock's hardware field 01020303 appears dotted as 01.02.03.03.
		assertEquals(Arrays.asList("readVerInfoCallBack 0 01.02.03.03 V1.1 2016-04-04:0001 0"),
				run(() -> pub.readVerInfo(dev)));
	}

	@Test
	public void setDeviceConfigIsReadBack() {
		connect();
		assertEquals(Arrays.asList("setDeviceConfigCallBack 0"), run(() -> pub.setDeviceConfig(dev, ID, PSW, 30, 600, 1, 0)));
		assertEquals(Arrays.asList("readDeviceConfigCallBack 0 30 600 1 0"), run(() -> pub.readDeviceConfig(dev, ID, PSW)));
	}

	/**
	 * After a password change, the old password is refused with 1 and battery 0.
	 */
	@Test
	public void modifyDevicePasswordRefusesTheOldOne() {
		connect();
		assertEquals(Arrays.asList("modifyDevicePasswordCallBack 0"), run(() -> pub.modifyDevicePassword(dev, ID, PSW, "654321")));
		assertEquals(Arrays.asList("openCloseDeviceCallBack 1 0"), run(() -> pub.openDevice(dev, ID, PSW)));
		assertEquals(Arrays.asList("openCloseDeviceCallBack 0 90"), run(() -> pub.openDevice(dev, ID, "654321")));
	}

	@Test
	public void modifyDeviceName() {
		connect();
		// Non-ASCII text survives the round trip, since string fields go as UTF-8.
		assertEquals(Arrays.asList("modifyDeviceNamCallBack 0"), run(() -> pub.modifyDeviceName(dev, ID, PSW, "前门 Door")));
		assertEquals("前门 Door", lock.name);
	}

	@Test
	public void openAndCloseDevice() {
		connect();
		assertEquals(Arrays.asList("openCloseDeviceCallBack 0 90"), run(() -> pub.openDevice(dev, ID, PSW)));
		assertEquals(Arrays.asList("openCloseDeviceCallBack 0 90"), run(() -> pub.closeDevice(dev, ID, PSW)));
		assertEquals(Arrays.asList("openCloseDeviceCallBack 1 0"), run(() -> pub.closeDevice(dev, ID, "wrong")));
	}

	/**
	 * Only U7 is a key: a user-id open for U8 gives 2, a signed call opens for U8, an empty sign
	 * gives 2, and the user-sign open reports 0 with no battery.
	 */
	@Test
	public void openWithUserIdExtAndSign() {
		addKey("U7");
		connect();
		assertEquals(Arrays.asList("openCloseDeviceCallBack 0 90"), run(() -> pub.openDeviceUserId(dev, ID, PSW, "U7")));
		assertEquals(Arrays.asList("openCloseDeviceCallBack 2 0"), run(() -> pub.openDeviceUserId(dev, ID, PSW, "U8")));
		assertEquals(Arrays.asList("openCloseDeviceCallBack 0 90"), run(() -> pub.openDeviceExt(dev, "U8", "SIGN")));
		assertEquals(Arrays.asList("openCloseDeviceCallBack 0 90"), run(() -> pub.closeDeviceUserId(dev, ID, "U8", "SIGN")));
		assertEquals(Arrays.asList("openCloseDeviceCallBack 2 0"), run(() -> pub.closeDeviceUserId(dev, ID, "U8", "")));
		assertEquals(Arrays.asList("openCloseDeviceCallBack 0 0"), run(() -> pub.openLockWithUserSign(dev, "SIGN", 1)));
	}

	@Test
	public void readInputStatus() {
		lock.inputStatus = 1;
		connect();
		assertEquals(Arrays.asList("readInputStatusCallBack 0 1"), run(() -> pub.readInputStatus(dev, ID, PSW)));
	}

	/**
	 * resetDevice with credentials and defaultDevice without any both clear the keys.
	 */
	@Test
	public void resetAndDefaultDeviceClearTheKeys() {
		addKey("U1");
		connect();
		assertEquals(Arrays.asList("resetDeviceCallBack 0"), run(() -> pub.resetDevice(dev, ID, PSW)));
		assertTrue(lock.keys.isEmpty());
		addKey("U2");
		assertEquals(Arrays.asList("resetDeviceCallBack 0"), run(() -> pub.defaultDevice(dev)));
		assertTrue(lock.keys.isEmpty());
	}

	@Test
	public void registeDevice() {
		connect();
		assertEquals(Arrays.asList("registeDeviceCallBack 0"), run(() -> pub.registeDevice(dev, ID, PSW, "client-42")));
		assertEquals("client-42", lock.client);
	}

	@Test
	public void addReadAndDeleteKey() {
		connect();
		assertEquals(Arrays.asList("addPaswdAndCardKeyCallBack 0"),
				run(() -> pub.addPaswdAndCardKey(dev, ID, PSW, 1, "U5", "2468", 2030, 12, 31)));
		// Index 1 reads as count 1, index 1, user U5, type 1; after the delete the same read gives
		// 2 with count 0 and an empty user.
		assertEquals(Arrays.asList("readPaswdAndCardKeyCallBack 0 1 1 U5 1"), run(() -> pub.readPaswdAndCardKey(dev, ID, PSW, 1)));
		assertEquals(2030, lock.keys.get(0).year);
		assertEquals("2468", lock.keys.get(0).key);
		assertEquals(Arrays.asList("deletePaswdAndCardKeyCallBack 0"), run(() -> pub.deletePaswdAndCardKey(dev, ID, PSW, 1, "U5")));
		assertTrue(lock.keys.isEmpty());
		assertEquals(Arrays.asList("readPaswdAndCardKeyCallBack 2 0 1  0"), run(() -> pub.readPaswdAndCardKey(dev, ID, PSW, 1)));
	}

	@Test
	public void setClockIsReadBack() {
		connect();
		// The year goes in as 2025 and reads back as 25.
		assertEquals(Arrays.asList("setClockCallBack 0"), run(() -> pub.setClock(dev, ID, PSW, 2025, 6, 7, 8, 9, 10)));
		assertEquals(Arrays.asList("readClockCallBack 0 25 6 7 8 9 10"), run(() -> pub.readClock(dev, ID, PSW)));
	}

	@Test
	public void configWifiAndServer() {
		connect();
		assertEquals(Arrays.asList("configWifiCallBack 0"), run(() -> pub.configWifiSSID(dev, ID, PSW, "HomeNet")));
		assertEquals(Arrays.asList("configWifiCallBack 0"), run(() -> pub.configWifiPassword(dev, ID, PSW, "pa55word")));
		assertEquals(Arrays.asList("configServerCallBack 0"),
				run(() -> pub.configServer(dev, ID, PSW, 5601, 127, 0, 0, 1, "lock.example")));
		assertEquals("HomeNet", lock.wifiSsid);
		assertEquals("pa55word", lock.wifiPassword);
		assertEquals("7F000001", lock.serverIp);
		assertEquals(5601, lock.serverPort);
		assertEquals("lock.example", lock.serverDomain);
	}

	@Test
	public void generateVisitPassword() {
		// The expected password is four digits of minutes followed by six digits: the CRC32 of id,
		// password, minutes and today's date, modulo 1000000. For 60 minutes it starts with
		// "0060".
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		CRC32 crc = new CRC32();
		crc.update((ID + PSW + "0060" + today).getBytes(StandardCharsets.UTF_8));
		assertEquals("0060" + String.format("%06d", crc.getValue() % 1000000), pub.generateVisitPassword(ID, PSW, 60));
		// 1 minute comes out with prefix 0015 and 5000 with prefix 1440.
		assertTrue(pub.generateVisitPassword(ID, PSW, 1).matches("0015[0-9]{6}"));
		assertTrue(pub.generateVisitPassword(ID, PSW, 5000).matches("1440[0-9]{6}"));
	}

	@Test
	public void silentLockTimesOut() {
		// With the lock silent, the connect times out at exactly 8000 ms with -6 -6.
		lock.answering = false;
		pub.connectDevice(dev);
		idleFor(7999);
		assertTrue(events.isEmpty());
		idleFor(1);
		assertEquals(Arrays.asList("connectDeviceCallBack -6 -6"), events);
		lock.answering = true;
		connect();
		lock.answering = false;
		// A command with no answer times out at exactly 5000 ms with -6 and a null id.
		pub.readDeviceInfo(dev, PSW);
		idleFor(4999);
		assertTrue(events.isEmpty());
		idleFor(1);
		assertEquals(Arrays.asList("readDeviceInfoCallBack -6 null -6"), events);
	}

	@Test
	public void addedListenersHearRemovedDoNot() {
		List<String> heard = new ArrayList<>();
		List<String> removed = new ArrayList<>();
		BlueLockPubCallBack removedOne = recorder(removed);
		pub.addResultCallBack(recorder(heard));
		pub.addResultCallBack(removedOne);
		// The proxy being removed equals the one added, by identity, so removal works and that
		// listener hears nothing.
		pub.removeResultCallBack(removedOne);
		connect();
		run(() -> pub.openDevice(dev, ID, PSW));
		assertEquals(Arrays.asList("connectDeviceCallBack 0 2", "servicefoundCallBack 0 1", "openCloseDeviceCallBack 0 90"), heard);
		assertTrue(removed.isEmpty());
		List<String> late = new ArrayList<>();
		run(() -> pub.disconnectDevice(dev));
		// The late listener is added after the call but before the looper runs, and it still hears
		// the results.
		pub.oneKeyOpenDevice(dev, ID, PSW);
		pub.addResultCallBack(recorder(late));
		idle();
		assertEquals(Arrays.asList("openCloseDeviceCallBack 0 90", "connectDeviceCallBack 0 0", "disconnectDeviceCallBack 0 0"), late);
	}

	/**
	 * -1 with no link and -2 when another device holds the link; after a disconnect, a version
	 * read gives -1 but an open gives -10.
	 */
	@Test
	public void noServiceAndNotConnectedBranches() {
		LEDevice other = new LEDevice("AA:BB:CC:00:00:02", "DH0100000002");
		assertEquals(Arrays.asList("openCloseDeviceCallBack -1 0"), run(() -> pub.openDevice(dev, ID, PSW)));
		connect();
		assertEquals(Arrays.asList("readDeviceInfoCallBack -2 00000000 0"), run(() -> pub.readDeviceInfo(other, PSW)));
		assertEquals(Arrays.asList("openCloseDeviceCallBack -2 0"), run(() -> pub.openDevice(other, ID, PSW)));
		assertEquals(Arrays.asList("setClockCallBack -2"), run(() -> pub.setClock(other, ID, PSW, 25, 1, 1, 1, 1, 1)));
		run(() -> pub.disconnectDevice(dev));
		assertEquals(Arrays.asList("readVerInfoCallBack -1   0"), run(() -> pub.readVerInfo(dev)));
		assertEquals(Arrays.asList("openCloseDeviceCallBack -10 0"), run(() -> pub.openDevice(dev, ID, PSW)));
	}
}
