/*
 * Holds one GATT link to a lock and reports every step as a broadcast limited to this app's
 * package. After initialize finds the adapter, connect opens the link. The callback records each
 * state change, broadcasts it and starts service discovery once connected, then turns on
 * notifications of the fff1 characteristic by writing its CCCD. Only a successful descriptor write
 * stores mCharacteristic, and that field gates both isServiceFound and sendCMD. Commands go out as
 * hex strings turned into bytes, and each notification comes back hex-encoded and split into
 * command code and payload. mBluetoothGatt, mCharacteristic and mConnectionState are written both
 * by the public methods and by the callback.
 */
package com.dh.bluelock.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.util.Utils;

import java.util.UUID;

/**
 * 与锁的GATT连接:连接、发现服务、打开通知、发送命令,结果以广播通知BlueLockPub
 */
public class BluetoothBoardService extends Service {
	/**
	 * Service and characteristic of the lock; onServicesDiscovered looks up exactly these two.
	 */
	public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	/**
	 * Standard Client Characteristic Configuration descriptor, written to make the lock send
	 * notifications.
	 */
	public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final IBinder mBinder = new LocalBinder();
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private BluetoothGattCharacteristic mCharacteristic;
	private String mBluetoothDeviceAddress;
	private int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;

	public class LocalBinder extends Binder {
		public BluetoothBoardService getService() {
			return BluetoothBoardService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Must succeed before connect, which returns false while mBluetoothAdapter is null.
	 */
	public boolean initialize() {
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager != null) {
			mBluetoothAdapter = bluetoothManager.getAdapter();
		}
		return mBluetoothAdapter != null;
	}

	/**
	 * Returns true once the link has been requested, not when it is up; success arrives later as a
	 * "connDevice" broadcast.
	 */
	public boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}
		// Only one link is kept: an earlier one is closed, and mCharacteristic is cleared so
		// sendCMD refuses until the new link has notifications on again.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
		}
		mCharacteristic = null;
		mBluetoothDeviceAddress = address;
		mConnectionState = BluetoothProfile.STATE_CONNECTING;
		mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
		return mBluetoothGatt != null;
	}

	/**
	 * Only asks to drop the link; closing and clearing happen in onConnectionStateChange when
	 * STATE_DISCONNECTED arrives.
	 */
	public void disconnect() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
	}

	public boolean isServiceFound() {
		return mCharacteristic != null;
	}

	/**
	 * Tracks one address only, so any other device reads as disconnected.
	 */
	public int getConnectionState(LEDevice leDevice) {
		if (leDevice == null || !leDevice.getDeviceAddr().equals(mBluetoothDeviceAddress)) {
			return BluetoothProfile.STATE_DISCONNECTED;
		}
		return mConnectionState;
	}

	/**
	 * Each pair of hex digits becomes one byte, e.g. "AA007A00" gives the four bytes AA 00 7A 00;
	 * false means there is no link or notifications are not on yet.
	 */
	public boolean sendCMD(String cmdData) {
		if (mBluetoothGatt == null || mCharacteristic == null) {
			return false;
		}
		byte[] value = new byte[cmdData.length() / 2];
		for (int i = 0; i < value.length; i++) {
			value[i] = (byte) Utils.hexStr2Int(cmdData.substring(i * 2, i * 2 + 2));
		}
		mCharacteristic.setValue(value);
		return mBluetoothGatt.writeCharacteristic(mCharacteristic);
	}

	/**
	 * Receivers read the extras "dataType" and "dataArg1"; setPackage keeps the intent inside this
	 * app.
	 */
	private void broadcast(String action, String dataType, String data) {
		Intent intent = new Intent(action);
		intent.setPackage(getPackageName());
		intent.putExtra("dataType", dataType);
		intent.putExtra("dataArg1", data);
		sendBroadcast(intent);
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Stored before anything else so getConnectionState already reflects connecting,
			// connected or disconnected.
			mConnectionState = newState;
			if (BluetoothProfile.STATE_DISCONNECTED == newState) {
				mCharacteristic = null;
				gatt.close();
				// The identity check keeps a late callback from an older link from clearing the
				// field that now holds a newer one.
				if (gatt == mBluetoothGatt) {
					mBluetoothGatt = null;
				}
			}
			// The state goes out as a decimal string, e.g. "2" for connected and "0" for
			// disconnected.
			broadcast("connDevice", "", String.valueOf(newState));
			if (BluetoothProfile.STATE_CONNECTED == newState) {
				gatt.discoverServices();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = gatt.getService(SERVICE_UUID);
			BluetoothGattCharacteristic characteristic = service == null ? null
					: service.getCharacteristic(CHARACTERISTIC_UUID);
			// Without the lock's service or characteristic nothing is broadcast, so sendCMD stays
			// refused.
			if (characteristic == null) {
				return;
			}
			// Notifications need both the local flag and the CCCD write; completion is reported in
			// onDescriptorWrite.
			gatt.setCharacteristicNotification(characteristic, true);
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD_UUID);
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// A failed write leaves mCharacteristic null and broadcasts nothing.
			if (BluetoothGatt.GATT_SUCCESS == status) {
				mCharacteristic = descriptor.getCharacteristic();
				broadcast("serviceAction", "", "1");
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			StringBuilder sb = new StringBuilder();
			for (byte b : characteristic.getValue()) {
				sb.append(Utils.Int2HexStr(b, 2));
			}
			String frame = sb.toString();
			// Frames are AA 00 cmd len payload: a reply "AA001505A1B2C3D4005A" gives type "15" and
			// data "A1B2C3D4005A", skipping the length byte.
			broadcast("dataArrive", frame.substring(4, 6), frame.substring(8));
		}
	};
}
