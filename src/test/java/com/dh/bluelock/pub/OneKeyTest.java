/*
 * Tests the one-key calls, which connect, act and disconnect in one go, and the lock modes set
 * with setLockMode. The oneKey helper asserts that a flow ended with the disconnect result and
 * left the device disconnected. Mode 1 (auto open) and mode 3 (step open) scan for the bound locks
 * passed in and open one seen above the rssi floor, and mode 2 stops both. The last test checks
 * the matching of LockAutoStepOpenImp directly.
 */
package com.dh.bluelock.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothProfile;

import com.dh.bluelock.BlueLockTestBase;
import com.dh.bluelock.imp.LockAutoStepOpenImp;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.stubs.LockStandIn;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** The one-key calls and the lock modes (auto open, step open, normal). */
public class OneKeyTest extends BlueLockTestBase {
	private static final String DISCONNECTED = "disconnectDeviceCallBack 0 0";

	/**
	 * Runs a one-key call to its end and checks that the disconnect is its last report.
	 */
	private List<String> oneKey(Runnable call) {
		List<String> heard = run(call);
		assertEquals(DISCONNECTED, heard.get(heard.size() - 1));
		assertEquals(BluetoothProfile.STATE_DISCONNECTED, pub.getDeviceStatus(dev));
		return heard;
	}

	/**
	 * Each flow ends disconnected, also when the lock refuses with 1 (wrong password) or 2
	 * (unknown user).
	 */
	@Test
	public void oneKeyOpenAndCloseConnectActAndDisconnect() {
		addKey("U7");
		dev.setDevicePsw(PSW);
		assertTrue(oneKey(() -> pub.oneKeyOpenDevice(dev, ID, PSW)).contains("openCloseDeviceCallBack 0 90"));
		assertTrue(oneKey(() -> pub.oneKeyCloseDevice(dev, ID, PSW)).contains("openCloseDeviceCallBack 0 90"));
		assertTrue(oneKey(() -> pub.oneKeyOpenDevice(dev, ID, "wrong")).contains("openCloseDeviceCallBack 1 0"));
		assertTrue(oneKey(() -> pub.oneKeyOpenDeviceUserId(dev, ID, PSW, "U7")).contains("openCloseDeviceCallBack 0 90"));
		assertTrue(oneKey(() -> pub.oneKeyOpenDeviceUserId(dev, ID, PSW, "U9")).contains("openCloseDeviceCallBack 2 0"));
		assertTrue(oneKey(() -> pub.oneKeypenDeviceEx(dev, ID, PSW, "SIGN")).contains("openCloseDeviceCallBack 0 90"));
		assertTrue(oneKey(() -> pub.oneKeyopenLockWithUserSign(dev, "SIGN", 1)).contains("openCloseDeviceCallBack 0 0"));
	}

	@Test
	public void oneKeyManagementConnectsActsAndDisconnects() {
		assertTrue(oneKey(() -> pub.OneKeyReadDeviceInfo(dev, PSW, false)).contains("readDeviceInfoCallBack 0 " + ID + " 90"));
		assertTrue(oneKey(() -> pub.OneKeyAddPaswdAndCardKey(dev, ID, PSW, 1, "U1", "1357", 2030, 1, 2))
				.contains("addPaswdAndCardKeyCallBack 0"));
		assertTrue(oneKey(() -> pub.OneKeyAddPaswdAndCardKey(dev, ID, PSW, 2, "U2", "CARD", 2030, 1, 2))
				.contains("addPaswdAndCardKeyCallBack 0"));
		// An empty user id reads all keys: both come back with count 2, U1 as type 1 and U2 as
		// type 2.
		List<String> read = oneKey(() -> pub.OneKeyReadPaswdAndCardKey(dev, ID, PSW, ""));
		assertTrue(read.containsAll(Arrays.asList("readPaswdAndCardKeyCallBack 0 2 1 U1 1", "readPaswdAndCardKeyCallBack 0 2 2 U2 2")));
		// With the flag true, the device-info flow also sets the lock clock from the phone and
		// reads all keys; the lock then holds the current year minus 2000.
		List<String> synced = oneKey(() -> pub.OneKeyReadDeviceInfo(dev, PSW, true));
		assertTrue(synced.containsAll(Arrays.asList("readDeviceInfoCallBack 0 " + ID + " 90", "setClockCallBack 0",
				"readPaswdAndCardKeyCallBack 0 2 1 U1 1", "readPaswdAndCardKeyCallBack 0 2 2 U2 2")));
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 2000, lock.clock[0]);
		assertTrue(oneKey(() -> pub.OneKeyDeletePaswdAndCardKey(dev, ID, PSW, 1, "U1")).contains("deletePaswdAndCardKeyCallBack 0"));
		assertEquals("U2", lock.keys.get(0).userId);
		// Only the auto-close time changes, here to 45.
		assertTrue(oneKey(() -> pub.OneKeysetDeviceConfig(dev, ID, PSW, 45)).contains("setDeviceConfigCallBack 0"));
		assertEquals(45, lock.autoClose);
		assertTrue(oneKey(() -> pub.OneKeyChangeDevName(dev, ID, PSW, "Gate")).contains("modifyDeviceNamCallBack 0"));
		assertEquals("Gate", lock.name);
		assertTrue(oneKey(() -> pub.OneKeyChangeDevPsw(dev, ID, PSW, "999999")).contains("modifyDevicePasswordCallBack 0"));
		assertEquals("999999", lock.password);
		// After a plain connect, OneKeyDisconnectDevice reports state 0 and then the disconnect.
		connect();
		assertEquals(Arrays.asList("connectDeviceCallBack 0 0", DISCONNECTED), oneKey(() -> pub.OneKeyDisconnectDevice(dev)));
	}

	@Test
	public void oneKeyFlowsEndInDisconnectOnRefusalButTypeTwoStays() {
		assertTrue(oneKey(() -> pub.oneKeyOpenDevice(dev, ID, "wrong")).contains("openCloseDeviceCallBack 1 0"));
		// With a wrong password, the config flow stops at its config read, which is reported with
		// 1 and zeros.
		assertTrue(oneKey(() -> pub.OneKeyReadPaswdAndCardKey(dev, ID, PSW, "")).contains("readPaswdAndCardKeyCallBack 2 0 1  0"));
		assertTrue(oneKey(() -> pub.OneKeysetDeviceConfig(dev, ID, "wrong", 45)).contains("readDeviceConfigCallBack 1 0 0 0 0"));
		// A type "02" lock reports only the open result and stays connected afterwards.
		LockStandIn typeTwo = new LockStandIn(adapter, "AA:BB:CC:00:00:02", "00000002", "02", PSW);
		LEDevice typeTwoDev = new LEDevice(typeTwo.device.getAddress(), typeTwo.device.getName());
		assertEquals(Arrays.asList("openCloseDeviceCallBack 0 90"), run(() -> pub.oneKeyOpenDevice(typeTwoDev, "00000002", PSW)));
		assertEquals(BluetoothProfile.STATE_CONNECTED, pub.getDeviceStatus(typeTwoDev));
	}

	private LEDevice bound(LockStandIn boundLock, String psw) {
		LEDevice led = new LEDevice(boundLock.device.getAddress(), boundLock.device.getName());
		led.setDevicePsw(psw);
		return led;
	}

	@Test
	public void autoOpenOpensTheStrongestBoundLockInRange() {
		LockStandIn near = new LockStandIn(adapter, "AA:BB:CC:00:00:02", "00000002", "01", "222222");
		near.battery = 77;
		// Both locks are bound and above the -80 floor; the one at -50 is stronger, and it is the
		// one opened, as its battery of 77 shows.
		pub.setLockMode(1, Arrays.asList(bound(lock, PSW), bound(near, "222222")), -80);
		idleFor(5000);
		lock.advertise(adapter, -70);
		near.advertise(adapter, -50);
		List<String> heard = run(() -> pub.oneKeyOpenDevice(null, "", ""));
		assertTrue(heard.contains("openCloseDeviceCallBack 0 77"));
		assertEquals(DISCONNECTED, heard.get(heard.size() - 1));
		// The mode's scan keeps running after the open.
		assertFalse(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		addKey("U7");
		lock.advertise(adapter, -70);
		assertTrue(run(() -> pub.oneKeyOpenDeviceUserId(null, "", "", "U7")).contains("openCloseDeviceCallBack 0 90"));
		// After 2000 ms with no new advertisement the lock no longer counts, so the open gives -9;
		// at -90 it is under the floor and gives -9 too.
		idleFor(2000);
		assertEquals(Arrays.asList("openCloseDeviceCallBack -9 0"), run(() -> pub.oneKeyOpenDevice(null, "", "")));
		lock.advertise(adapter, -90);
		assertEquals(Arrays.asList("openCloseDeviceCallBack -9 0"), run(() -> pub.oneKeyOpenDevice(null, "", "")));
	}

	@Test
	public void stepOpenScansThreeStepsAndOpensOnceSeen() {
		pub.setLockMode(3, Collections.singletonList(bound(lock, PSW)), 0);
		// The step scan finds the lock advertised at 600 ms and opens it once.
		pub.oneKeyOpenDevice(dev, ID, PSW);
		idleFor(600);
		lock.advertise(adapter, -60);
		idleFor(10000);
		assertEquals(Arrays.asList("openCloseDeviceCallBack 0 90"),
				events.stream().filter(e -> e.startsWith("openClose")).collect(Collectors.toList()));
		events.clear();
		// With nothing advertised, -9 comes exactly at 3500 ms and only once.
		pub.oneKeyOpenDevice(dev, ID, PSW);
		idleFor(3499);
		assertFalse(events.contains("openCloseDeviceCallBack -9 0"));
		idleFor(1);
		assertTrue(events.contains("openCloseDeviceCallBack -9 0"));
		idleFor(10000);
		assertEquals(1, Collections.frequency(events, "openCloseDeviceCallBack -9 0"));
		assertFalse(events.contains("openCloseDeviceCallBack 0 90"));
	}

	@Test
	public void normalModeStopsAutoAndStepOpen() {
		pub.setLockMode(1, Collections.singletonList(bound(lock, PSW)), 0);
		// Mode 2 after mode 1 leaves no scan callback registered.
		pub.setLockMode(2, null, 0);
		idleFor(5000);
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		pub.setLockMode(3, Collections.singletonList(bound(lock, PSW)), 0);
		// After mode 3 then mode 2, the one-key open runs as a plain flow and no late -9 follows.
		pub.setLockMode(2, null, 0);
		assertTrue(oneKey(() -> pub.oneKeyOpenDevice(dev, ID, PSW)).contains("openCloseDeviceCallBack 0 90"));
		idleFor(5000);
		assertFalse(events.contains("openCloseDeviceCallBack -9 0"));
	}

	@Test
	public void scannedLockNeedsTheRssiFloorAndTheBoundList() {
		LEDevice boundById = new LEDevice("11:11:11:11:11:11", "DH01" + ID);
		boundById.setDevicePsw(PSW);
		LEDevice boundByAddr = new LEDevice("AA:BB:CC:00:00:05", "nameless");
		boundByAddr.setDevicePsw("555555");
		// boundById matches a scanned lock by the id in its name even though its address differs;
		// boundByAddr matches by address, since its name holds no id.
		LockAutoStepOpenImp imp = new LockAutoStepOpenImp(app, Arrays.asList(boundById, boundByAddr), -70);
		// Unbound locks are ignored even when strong, and the bound one at -75 is under the -70
		// floor.
		imp.scanDeviceCallBack(scanned("AA:BB:CC:00:00:09", "DH0100000009", -40), 0, -40);
		LEDevice weak = scanned(dev.getDeviceAddr(), "DH01" + ID, -75);
		imp.scanDeviceCallBack(weak, 0, -75);
		assertNull(imp.getScannedLock());
		LEDevice byAddr = scanned("AA:BB:CC:00:00:05", "DH0100000005", -65);
		imp.scanDeviceCallBack(byAddr, 0, -65);
		// The accepted lock takes the password of its bound entry.
		assertSame(byAddr, imp.getScannedLock());
		assertEquals("555555", byAddr.getDevicePsw());
		// Lowering the floor afterwards does not drop the lock already chosen.
		imp.setMinRssi(0);
		assertSame(byAddr, imp.getScannedLock());
	}

	private static LEDevice scanned(String addr, String name, int rssi) {
		LEDevice led = new LEDevice(addr, name);
		led.setRssi(rssi);
		return led;
	}
}
