/*
 * Keeps a background scan running in a loop. autoOpenDev sets mode 1, clears leDevice and starts a
 * 2000 ms scan. Each scan end starts another scan while the mode is still 1. When another caller
 * sets mode 2 through setOperateLockMode, a disconnect calls autoOpenDev, which switches back to
 * mode 1 and resumes scanning.
 */
package com.dh.bluelock.imp;

import android.content.Context;

import com.dh.bluelock.object.LEDevice;

import java.util.List;

/**
 * 自动开锁:后台一直扫描,记录扫描到的已绑定的锁(信号强的在前),
 * 开锁操作进行中不再扫描,操作结束断开后继续扫描
 */
public class LockAutoOpenImp extends LockAutoStepOpenImp {
	/*** 每次扫描时长 */
	public static final int AUTO_SCAN_TIME = 2000;
	/*** 1:扫描中 2:开锁操作中 */
	private int operateLockMode = 1;

	public LockAutoOpenImp(Context context, List<LEDevice> devList, int rssi)
	{
		super(context, devList, rssi);
	}

	@Override
	public void autoOpenDev()
	{
		operateLockMode = 1;
		leDevice = null;
		blueLockPub.scanDevice(AUTO_SCAN_TIME);
	}

	public void setOperateLockMode(int operateLockMode) {
		this.operateLockMode = operateLockMode;
	}

	@Override
	public void scanDeviceEndCallBack(int status) {
		// The superclass handles the finished scan first. Only after that does the loop decide
		// whether to rescan.
		super.scanDeviceEndCallBack(status);
		if(1 == operateLockMode){
			blueLockPub.scanDevice(AUTO_SCAN_TIME);
		}
	}

	@Override
	public void disconnectDeviceCallBack(int sResult, int reason) {
		super.disconnectDeviceCallBack(sResult, reason);
		// In mode 1 a disconnect is ignored here, and the loop continues only through scan-end
		// callbacks.
		if(2 == operateLockMode){
			autoOpenDev();
		}
	}
}
