/*
 * Holds one scanned lock, splitting its advertised name into type and ID. For example,
 * "DH01A1B2C3D4" gives type "01" and ID "A1B2C3D4". A null or non-matching name leaves both fields
 * as "". devicePsw starts null and rssi starts at 0 until they are set.
 */
package com.dh.bluelock.object;

/**
 * 锁对象,类型和锁ID取自广播名称 DH + 类型(2位) + 锁ID(8位)
 */
public class LEDevice {

	private String deviceAddr;
	private String deviceType = "";
	private String deviceId = "";
	private String devicePsw;
	private int rssi;

	public LEDevice(String deviceAddr, String deviceName) {
		this.deviceAddr = deviceAddr;
		if (deviceName != null && deviceName.matches("DH[0-9]{2}[0-9A-Fa-f]{8}")) {
			this.deviceType = deviceName.substring(2, 4);
			this.deviceId = deviceName.substring(4);
		}
	}

	public String getDeviceAddr() {
		return deviceAddr;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getDevicePsw() {
		return devicePsw;
	}

	public void setDevicePsw(String devicePsw) {
		this.devicePsw = devicePsw;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}
}
