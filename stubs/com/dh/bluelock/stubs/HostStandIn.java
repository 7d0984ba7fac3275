/*
 * Stand-in for the phone's part of Android under Robolectric: the BLE feature, a Bluetooth adapter
 * that is on and has an address, and the binding of BluetoothBoardService. A phone's system
 * provides these in use; Robolectric starts with BLE off, the adapter off and no service to bind.
 */
package com.dh.bluelock.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.dh.bluelock.service.BluetoothBoardService;

import org.robolectric.Robolectric;

public class HostStandIn {
	/**
	 * A fixed address, where a phone's adapter reports its own.
	 */
	public static final String PHONE_ADDRESS = "00:11:22:AA:BB:CC";

	public static BluetoothAdapter setUp(Application app) {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setAddress(PHONE_ADDRESS);
		BluetoothBoardService service = Robolectric.buildService(BluetoothBoardService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BluetoothBoardService.class), service.onBind(null));
		return adapter;
	}
}
