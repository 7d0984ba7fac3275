/*
 * Runs the lock API end to end under Robolectric: HostStandIn prepares the Bluetooth adapter, a
 * LockStandIn advertises on it, and an anonymous BlueLockPubCallBackBase subclass records scanned
 * devices and prints every result it receives. Each API call is followed by idling the main
 * looper, so the callbacks it queued run before the next call is made. The steps run strictly in
 * sequence: scan, take the first device found, connect, read info, open, read the clock,
 * disconnect, then two one-key opens and finally bleLockUnInit.
 */
package com.dh.bluelock.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.dh.bluelock.imp.BlueLockPubCallBackBase;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.pub.BlueLockPub;
import com.dh.bluelock.stubs.HostStandIn;
import com.dh.bluelock.stubs.LockStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's example: an app that scans for the lock, connects, reads it, opens it, reads its
 * clock, disconnects, then opens it with one key, once with the right and once with a wrong
 * password. Robolectric is the phone and the lock is the stand-in of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class BlueLockExample {
	private static final String PSW = "123456";

	@Test
	public void useTheLock() {
		Application app = RuntimeEnvironment.getApplication();
		BluetoothAdapter adapter = HostStandIn.setUp(app);
		LockStandIn lock = new LockStandIn(adapter, "AA:BB:CC:00:00:01", "A1B2C3D4", "01", PSW);

		BlueLockPub pub = BlueLockPub.bleLockInit(app);
		List<LEDevice> found = new ArrayList<>();
		// Only the callbacks this run prints are overridden; every other event falls through to
		// the base class's empty methods. The base constructor also calls bleLockInit(app) itself.
		pub.setResultCallBack(new BlueLockPubCallBackBase(app) {
			@Override
			public void scanDeviceCallBack(LEDevice led, int status, int rssi) {
				found.add(led);
				System.out.println("scanDeviceCallBack: lock " + led.getDeviceId() + " type " + led.getDeviceType() + " rssi " + rssi);
			}

			@Override
			public void scanDeviceEndCallBack(int status) {
				System.out.println("scanDeviceEndCallBack: " + status);
			}

			@Override
			public void connectDeviceCallBack(int sResult, int state) {
				System.out.println("connectDeviceCallBack: " + sResult + ", state " + state);
			}

			@Override
			public void servicefoundCallBack(int status, int status2) {
				System.out.println("servicefoundCallBack: " + status + ", " + status2);
			}

			@Override
			public void readDeviceInfoCallBack(int result, String lockId, int power) {
				System.out.println("readDeviceInfoCallBack: " + result + ", lock " + lockId + ", battery " + power + "%");
			}

			@Override
			public void openCloseDeviceCallBack(int status, int power) {
				System.out.println("openCloseDeviceCallBack: " + status + ", battery " + power + "%");
			}

			@Override
			public void readClockCallBack(int result, int year, int month, int day, int hour, int minute, int second) {
				// The year is printed as an offset from 2000, so a reported year of 25 prints as
				// 2025.
				System.out.println("readClockCallBack: " + result + ", " + (2000 + year) + "-" + month + "-" + day
						+ " " + hour + ":" + minute + ":" + second);
			}

			@Override
			public void disconnectDeviceCallBack(int sResult, int reason) {
				System.out.println("disconnectDeviceCallBack: " + sResult + ", " + reason);
			}
		});
		System.out.println("bleInit: " + pub.bleInit(app));

		pub.scanDevice(1000);
		lock.advertise(adapter, -58);
		// idleFor advances the looper clock by the same 1000 ms given to scanDevice, so delayed
		// tasks posted within that span also run. A plain idle() would run only tasks that are
		// already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		LEDevice dev = found.get(0);

		pub.connectDevice(dev);
		// idle() drains the tasks already queued without moving the clock, which is enough for the
		// callbacks each of these calls posts.
		shadowOf(Looper.getMainLooper()).idle();
		pub.readDeviceInfo(dev, PSW);
		shadowOf(Looper.getMainLooper()).idle();
		pub.openDevice(dev, dev.getDeviceId(), PSW);
		shadowOf(Looper.getMainLooper()).idle();
		pub.readClock(dev, dev.getDeviceId(), PSW);
		shadowOf(Looper.getMainLooper()).idle();
		pub.disconnectDevice(dev);
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("oneKeyOpenDevice with the right password:");
		pub.oneKeyOpenDevice(dev, dev.getDeviceId(), PSW);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("oneKeyOpenDevice with a wrong password:");
		pub.oneKeyOpenDevice(dev, dev.getDeviceId(), "000000");
		shadowOf(Looper.getMainLooper()).idle();
		BlueLockPub.bleLockUnInit();
	}
}
