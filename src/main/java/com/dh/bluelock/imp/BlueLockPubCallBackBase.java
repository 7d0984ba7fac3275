/*
 * Gives an empty body to every BlueLockPubCallBack method, so subclasses override only the events
 * they react to. Its constructor obtains the BlueLockPub through bleLockInit and keeps it in a
 * protected field. Subclasses such as LockAutoOpenImp use that field to issue further commands
 * from inside callbacks. It also holds a bound-device list and a minimum signal strength, which
 * subclasses read through the same protected fields.
 */
package com.dh.bluelock.imp;

import android.content.Context;

import com.dh.bluelock.callback.BlueLockPubCallBack;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.pub.BlueLockPub;

import java.util.List;

/**
 * 回调基类,所有回调为空实现,子类只覆盖需要的回调
 */
public class BlueLockPubCallBackBase implements BlueLockPubCallBack {
	/**
	 * Assigned once, in the constructor. Subclasses call commands on it, for example scanDevice.
	 */
	protected BlueLockPub blueLockPub;
	/**
	 * Nothing here assigns this field. LockAutoOpenImp clears it to null each time it restarts
	 * scanning.
	 */
	protected LEDevice leDevice;
	/*** 用户绑定的锁列表 */
	protected List<LEDevice> deviceList;
	/*** 开锁需要的最小信号强度,0为不限制 */
	protected int minRssi;

	/**
	 * Every construction calls bleLockInit with the given context. The example also calls it once
	 * more for its own use.
	 */
	public BlueLockPubCallBackBase(Context context)
	{
		blueLockPub = BlueLockPub.bleLockInit(context);
	}

	/**
	 * The reference is stored as given, so later changes the caller makes to the list are visible
	 * to subclasses.
	 */
	public void setDeviceList(List<LEDevice> deviceList) {
		this.deviceList = deviceList;
	}

	public void setMinRssi(int minRssi) {
		this.minRssi = minRssi;
	}

	@Override
	public void connectingDeviceCallBack(int deviceStatus) {
	}

	@Override
	public void connectDeviceCallBack(int sResult, int rssi) {
	}

	@Override
	public void disconnectDeviceCallBack(int sResult, int reason) {
	}

	@Override
	public void onBleInit(int sResult) {
	}

	@Override
	public void scanDeviceCallBack(LEDevice led, int status, int rssi) {
	}

	@Override
	public void scanDeviceEndCallBack(int status) {
	}

	@Override
	public void servicefoundCallBack(int status, int status2) {
	}

	@Override
	public void openCloseDeviceCallBack(int status, int power) {
	}

	@Override
	public void readDeviceInfoCallBack(int result, String addr, int power) {
	}

	@Override
	public void registeDeviceCallBack(int result) {
	}

	@Override
	public void resetDeviceCallBack(int result) {
	}

	@Override
	public void modifyDevicePasswordCallBack(int result) {
	}

	@Override
	public void modifyDeviceNamCallBack(int result) {
	}

	@Override
	public void readClockCallBack(int result, int year, int month, int day,
			int hour, int minute, int second) {
	}

	@Override
	public void setClockCallBack(int result) {
	}

	@Override
	public void readDeviceConfigCallBack(int result, int value, int value1, int enable, int enable1) {
	}

	@Override
	public void setDeviceConfigCallBack(int result) {
	}

	@Override
	public void deletePaswdAndCardKeyCallBack(int result) {
	}

	@Override
	public void addPaswdAndCardKeyCallBack(int result) {
	}

	@Override
	public void readPaswdAndCardKeyCallBack(int result, int type, int count,
			String value, int enable) {
	}

	@Override
	public void readInputStatusCallBack(int result, int value) {
	}

	@Override
	public void readVerInfoCallBack(int result, String hardversion, String softversion, int flag) {
	}

	@Override
	public void configWifiCallBack(int result) {
	}

	@Override
	public void configServerCallBack(int result) {
	}
}
