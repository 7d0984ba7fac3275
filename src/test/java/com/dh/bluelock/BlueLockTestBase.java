/*
 * Fixture for the SDK tests: each test gets a Robolectric app whose host side has BLE on and
 * BluetoothBoardService bindable, one simulated lock, an LEDevice for it and an initialized
 * BlueLockPub whose results are recorded as strings in events. The SDK's work runs on the main
 * looper, so tests drive it with idle or idleFor. Teardown resets the static instance so that
 * tests don't share one.
 */
package com.dh.bluelock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.dh.bluelock.callback.BlueLockPubCallBack;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.pub.BlueLockPub;
import com.dh.bluelock.stubs.HostStandIn;
import com.dh.bluelock.stubs.LockStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The host, one lock "A1B2C3D4" (password "123456") and the SDK as an app starts it. */
@RunWith(RobolectricTestRunner.class)
public abstract class BlueLockTestBase {
	protected static final String ID = "A1B2C3D4";
	protected static final String PSW = "123456";

	protected Application app;
	protected BluetoothAdapter adapter;
	protected LockStandIn lock;
	protected LEDevice dev;
	protected BlueLockPub pub;
	protected final List<String> events = new ArrayList<>();

	@Before
	public void setUpLock() {
		app = RuntimeEnvironment.getApplication();
		adapter = HostStandIn.setUp(app);
		lock = new LockStandIn(adapter, "AA:BB:CC:00:00:01", ID, "01", PSW);
		dev = new LEDevice("AA:BB:CC:00:00:01", "DH01" + ID);
		pub = BlueLockPub.bleLockInit(app);
		pub.setResultCallBack(recorder(events));
	}

	@After
	public void tearDownLock() throws Exception {
		BlueLockPub.bleLockUnInit();
		// Clears the static bluelockInstance field so the next test's bleLockInit does not start
		// from this test's object.
		Field instance = BlueLockPub.class.getDeclaredField("bluelockInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** A callback that writes each result as "name arg arg…" (a lock as its id). */
	protected static BlueLockPubCallBack recorder(List<String> into) {
		// equals, hashCode and toString work by identity so the proxy can be held in and removed
		// from listener lists; any other call is recorded, e.g. scanDeviceCallBack(led, 0, -60) as
		// "scanDeviceCallBack A1B2C3D4 0 -60".
		return (BlueLockPubCallBack) Proxy.newProxyInstance(BlueLockTestBase.class.getClassLoader(),
				new Class<?>[] {BlueLockPubCallBack.class}, (proxy, method, args) -> {
					switch (method.getName()) {
					case "equals":
						return proxy == args[0];
					case "hashCode":
						return System.identityHashCode(proxy);
					case "toString":
						return "recorder";
					}
					StringBuilder sb = new StringBuilder(method.getName());
					for (Object arg : args) {
						sb.append(' ').append(arg instanceof LEDevice ? ((LEDevice) arg).getDeviceId() : arg);
					}
					into.add(sb.toString());
					return null;
				});
	}

	protected static void idle() {
		// Runs what is due now without moving the fake clock; idleFor moves it, firing delayed
		// tasks such as timeouts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Connects dev and clears what that reported. */
	protected void connect() {
		pub.connectDevice(dev);
		idle();
		events.clear();
	}

	protected void addKey(String userId) {
		LockStandIn.Key key = new LockStandIn.Key();
		key.type = 1;
		key.userId = userId;
		key.key = "1111";
		lock.keys.add(key);
	}

	/** Runs the call's answer through and returns what it reported. */
	protected List<String> run(Runnable call) {
		events.clear();
		call.run();
		idle();
		// A copy, so later clears of events leave the returned list as it was.
		return new ArrayList<>(events);
	}
}
