/*
 * Stand-in for the Bluetooth LE door lock (a device, not rebuilt here). Under Robolectric it
 * advertises its name when asked, answers the GATT link of BluetoothBoardService and obeys the
 * lock's protocol (the frames of Utils): it checks id and password, keeps its state and answers
 * each request frame with one notification.
 */
package com.dh.bluelock.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LockStandIn {
	private static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	private static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public static class Key {
		public int type;
		public String userId;
		public String key;
		public int year;
		public int month;
		public int day;
	}

	public final BluetoothDevice device;
	public final String id;
	public String password;
	public String name = "";
	public String hardware = "01020303";
	public int flag = 0;
	public int battery = 90;
	public int[] clock = {16, 1, 1, 0, 0, 0};
	public int autoClose = 10;
	public int openTime = 0;
	public int enable1 = 0;
	public int enable2 = 0;
	public int inputStatus = 0;
	public String client = "";
	public final List<Key> keys = new ArrayList<Key>();
	public String wifiSsid = "";
	public String wifiPassword = "";
	public String serverIp = "";
	public int serverPort;
	public String serverDomain = "";
	/*** false: the lock neither links nor answers */
	public boolean answering = true;

	private String request;
	private int pos;

	public LockStandIn(BluetoothAdapter adapter, String address, String id, String type, String password) {
		this.device = adapter.getRemoteDevice(address);
		this.id = id;
		this.password = password;
		shadowOf(device).setName("DH" + type + id);
		shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
	}

	public void advertise(BluetoothAdapter adapter, int rssi) {
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
			// The scan record is empty here; on Android it holds the advertising data.
			callback.onLeScan(device, rssi, new byte[0]);
		}
	}

	private void onNewGattConnection(BluetoothGatt gatt) {
		BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(characteristic);
		ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
		shadowGatt.addDiscoverableService(service);
		BluetoothGattCallback phone = shadowGatt.getGattCallback();
		// Only these four callbacks reach the phone's callback. Any other GATT callback is
		// dropped, where Android would deliver it.
		shadowGatt.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				phone.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				phone.onServicesDiscovered(g, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
				phone.onDescriptorWrite(g, descriptor, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				phone.onCharacteristicWrite(g, c, status);
				if (answering) {
					// The answer is delivered at once, inside the write callback on the same
					// thread. Android delivers a notification as a separate, later callback.
					c.setValue(bytes(answer(hex(c.getValue()))));
					phone.onCharacteristicChanged(g, c);
				}
			}
		});
		if (answering) {
			new Handler(Looper.getMainLooper()).post(() -> shadowGatt.notifyConnection(device.getAddress()));
		}
	}

	private String answer(String frame) {
		String cmd = frame.substring(4, 6);
		request = frame.substring(8);
		pos = 0;
		if (cmd.equals("7A")) {
			return reply(cmd, 0, hardware + hex(flag, 2));
		} else if (cmd.equals("15")) {
			return text().equals(password) ? reply(cmd, 0, hex(battery, 2)) : reply(cmd, 1, "");
		} else if (cmd.equals("1E")) {
			String userId = text();
			String sign = text();
			if (userId.startsWith("FFFFFFFF")) {
				if (!sign.equals(id + password)) {
					return reply(cmd, 1, "");
				}
				if (!hasKey(userId.substring(8))) {
					return reply(cmd, 2, "");
				}
			} else if (sign.isEmpty()) {
				return reply(cmd, 2, "");
			}
			return reply(cmd, 0, hex(battery, 2));
		} else if (cmd.equals("21")) {
			number(2);
			return reply(cmd, text().isEmpty() ? 2 : 0, "");
		}
		String requestId = take(8);
		if (cmd.equals("7F") && requestId.equals("FFFFFFFF")) {
			keys.clear();
			client = "";
			return reply(cmd, 0, "");
		}
		if (!requestId.equalsIgnoreCase(id) || (!cmd.equals("1F") && !text().equals(password))) {
			return reply(cmd, 1, "");
		}
		switch (cmd) {
		case "16":
			autoClose = number(4);
			openTime = number(4);
			enable1 = number(2);
			enable2 = number(2);
			break;
		case "17":
			return reply(cmd, 0, hex(autoClose, 4) + hex(openTime, 4) + hex(enable1, 2) + hex(enable2, 2));
		case "18":
			password = text();
			break;
		case "19":
			name = text();
			break;
		case "1A":
			return reply(cmd, 0, hex(inputStatus, 2));
		case "1B":
		case "1C":
			return reply(cmd, 0, hex(battery, 2));
		case "1F":
			text();
			return text().isEmpty() ? reply(cmd, 2, "") : reply(cmd, 0, hex(battery, 2));
		case "22": {
			int index = number(2);
			String counted = hex(keys.size(), 2) + hex(index, 2);
			if (index < 1 || index > keys.size()) {
				return reply(cmd, 2, counted + "0000");
			}
			Key key = keys.get(index - 1);
			return reply(cmd, 0, counted + str(key.userId) + hex(key.type, 2));
		}
		case "23": {
			Key key = new Key();
			key.type = number(2);
			key.userId = text();
			key.key = text();
			key.year = number(4);
			key.month = number(2);
			key.day = number(2);
			keys.add(key);
			break;
		}
		case "24": {
			number(2);
			String userId = text();
			if (userId.equals("FF")) {
				keys.clear();
			} else if (!keys.removeIf(k -> k.userId.equals(userId))) {
				return reply(cmd, 2, "");
			}
			break;
		}
		case "7C": {
			String fields = "";
			for (int value : clock) {
				fields += hex(value, 2);
			}
			return reply(cmd, 0, fields);
		}
		case "7D":
			for (int i = 0; i < clock.length; i++) {
				clock[i] = number(2);
			}
			break;
		case "7E":
			client = text();
			break;
		case "7F":
			keys.clear();
			client = "";
			break;
		case "02":
			serverIp = take(8);
			serverPort = number(4);
			serverDomain = text();
			break;
		case "0B":
			if (number(2) == 1) {
				wifiSsid = text();
			} else {
				wifiPassword = text();
			}
			break;
		default:
			return reply(cmd, 2, "");
		}
		return reply(cmd, 0, "");
	}

	private boolean hasKey(String userId) {
		for (Key key : keys) {
			if (key.userId.equals(userId)) {
				return true;
			}
		}
		return false;
	}

	private String reply(String cmd, int result, String fields) {
		String payload = id + hex(result, 2) + fields;
		return "AA00" + cmd + hex(payload.length() / 2, 2) + payload;
	}

	private String take(int digits) {
		pos += digits;
		return request.substring(pos - digits, pos);
	}

	private int number(int digits) {
		return Integer.parseInt(take(digits), 16);
	}

	private String text() {
		return new String(bytes(take(number(2) * 2)), StandardCharsets.UTF_8);
	}

	private static String str(String value) {
		byte[] data = value.getBytes(StandardCharsets.UTF_8);
		return hex(data.length, 2) + hex(data);
	}

	private static String hex(int value, int digits) {
		return String.format("%0" + digits + "X", value);
	}

	private static String hex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}

	private static byte[] bytes(String hex) {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return data;
	}
}
