/*
 * Opens a bound lock automatically by scanning in up to three rounds of 500, 1000 and 2000 ms.
 * Scan results fill a list that is kept sorted with the strongest signal first.
 * scanDeviceEndCallBack moves scanStep forward and starts each next round. The first device that
 * passes minRssi and matches a bound lock becomes leDevice. Scanning then stops and blueLockPub is
 * asked to open that lock.
 */
package com.dh.bluelock.imp;

import android.content.Context;

import com.dh.bluelock.object.LEDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LockAutoStepOpenImp extends BlueLockPubCallBackBase{
	private final String TAG = LockAutoStepOpenImp.class.getName();
	/**
	 * ******方法调用返回值：******
	 */
	/*** 正常 */
	public static final int METHOD_OK  =                             0;
	/*** 搜索到的锁没有在已经绑定的列表中或者在已经绑定的列表中的锁没有搜索到 */
	public static final int METHOD_ERR_CAN_NOT_SCAN_LOCK  =        -34;
	/*** 使用次数已用完 */
	public static final int METHOD_ERR_USE_TIMES_HAS_OUT  =        -35;
	/*** 锁与终端没有连接，则不能操作 */
	public static final int METHOD_ERR_DEVICE_NOT_CONN  =          -32;
	/*** 蓝牙服务没有启动，则不能操作 */
	public static final int METHOD_ERR_SERVICE_NOT_START  =        -31;
	/*** 锁返回错误，默认为-33 */
	public static final int METHOD_ERR_FROM_DEV  =                 -33;

	
	/**
	 * ******消息what：******
	 */
	/** 已经与设备断开 */
	public static final int MSG_WHAT_HAS_DIS_DEV  =             5;

	
	/**
	 * ******扫描状态：******
	 */
	public static final int SCAN_STEP_NONE    = 0;
	public static final int SCAN_STEP_ONE     = 1;
	public static final int SCAN_STEP_TWO     = 2;
	public static final int SCAN_STEP_THIRD   = 3;
	/**
	 * Shares the value 3 with SCAN_STEP_THIRD, so scanStep cannot tell the two apart.
	 */
	public static final int SCAN_STEP_DONE    = 3;
	private int scanStep = SCAN_STEP_NONE;
	public static final int SCAN_STEP_ONE_TIME      = 500;
	public static final int SCAN_STEP_TWO_TIME      = 1000;
	public static final int SCAN_STEP_THIRD_TIME    = 2000;
	
	private List<LEDevice> scannedDeviceList;
	
	public LockAutoStepOpenImp(Context context)
	{
		super(context);
		initData();
	}
	
	/**
	 * devList is the list of bound locks that scans are matched against; a rssi of 0 turns the
	 * signal threshold off.
	 */
	public LockAutoStepOpenImp(Context context, List<LEDevice> devList ,int rssi)
	{
		super(context);
		deviceList=devList;
		this.minRssi=rssi;
		initData();
	}
	
	public void initData()
	{
		scannedDeviceList = new ArrayList<LEDevice>();
	}

	
	/**
	 * ************************自动开锁***********************
	 */


	/**
	 * 自动开锁
	 */
	public void autoOpenDev()
	{
		blueLockPub.scanDevice(SCAN_STEP_ONE_TIME);
		scanStep = SCAN_STEP_ONE;
		// While leDevice is set, scanDeviceCallBack ignores results, so clearing it lets the new
		// scan collect devices.
		leDevice = null;
	}

	/**
	 * 已经做开锁动作后,使用此方法去停止之前的自动开锁
	 */
	public void stopAutoOpenDev(){
		blueLockPub.stopScanDevice();
		leDevice = null;
	}
	
	@Override
	public void scanDeviceCallBack(LEDevice led, int status, int rssi) {
		if(leDevice == null)
		{
			if(0 == status)
			{
				try{
					// Drops the earlier reading for this address, so the list keeps only the
					// newest RSSI for each lock before it is sorted again.
					for(int i=0; i<scannedDeviceList.size(); i++){
						if(scannedDeviceList.get(i).getDeviceAddr().equals(led.getDeviceAddr())){
							scannedDeviceList.remove(i);
						}
					}
					scannedDeviceList.add(led);
					Collections.sort(scannedDeviceList, comparator);
				}catch(Exception e){
				}
			}
			// In rounds two and three a match is tried on every result, so a lock can open before
			// the longer scan ends; round one waits for its end.
			if(SCAN_STEP_TWO == scanStep || SCAN_STEP_THIRD == scanStep){
				getScannedLockAndConn();
			}  
		}
	}
	
	@Override
	public void scanDeviceEndCallBack(int status) {
		switch(scanStep){
			// A match here has already set scanStep to three and started the open; with no match,
			// round two starts with an empty list.
			case SCAN_STEP_ONE:{
				int retval = getScannedLockAndConn();
				if(METHOD_ERR_CAN_NOT_SCAN_LOCK == retval){
					scanStep = SCAN_STEP_TWO;
					scannedDeviceList.clear();
					blueLockPub.scanDevice(SCAN_STEP_TWO_TIME);
				}
				break;
			}
			case SCAN_STEP_TWO:{
				scanStep = SCAN_STEP_THIRD;
				scannedDeviceList.clear();
				blueLockPub.scanDevice(SCAN_STEP_THIRD_TIME);
				break;
			}
			// When the third round ends, -9 is reported as the open result and scanStep goes back
			// to none.
			case SCAN_STEP_THIRD:{
				scanStep = SCAN_STEP_NONE;
				openCloseDeviceCallBack(-9,0);
				scannedDeviceList.clear();
				blueLockPub.callOpenDeviceResultCallBack(-9, 0);
				break;
			}
			default:{
				scannedDeviceList.clear();
			}
		}
	}
	
	@Override
	public void disconnectDeviceCallBack(int sResult, int reason) {
		// Resets only if a lock was chosen, so scan results are handled again afterwards.
		if(leDevice != null){
			leDevice = null;
			scannedDeviceList.clear();
		}
	}

	@Override
	public void openCloseDeviceCallBack(int sResult, int power) {
	}

	
	/**
	 * Walks the list from the strongest device down. For example, with minRssi -70 a lock at -75
	 * is skipped and one at -60 is checked. A match copies the bound password onto the device and
	 * sets leDevice. Any exception, such as a null deviceList, gives null.
	 */
	public LEDevice getScannedLock(){
		LEDevice dev = null;
		try{
			for(LEDevice led : scannedDeviceList){
				//用户设置的门锁信号强度不为零，校验是否达到设定条件
				if(0!=minRssi && !(led.getRssi()>=minRssi)){
					continue;
				}
				//在用户绑定的锁列表中查询是否有搜索到的锁
				for(LEDevice mUserDev : deviceList){
					if(mUserDev.getDeviceId().equals(led.getDeviceId()) ||
							mUserDev.getDeviceAddr().equals(led.getDeviceAddr())){
						led.setDevicePsw(mUserDev.getDevicePsw());
						leDevice = led;
						dev = leDevice;
						break;
					}
				}
				if(null != dev){
					break;
				}
			}
		}catch(Exception e){
		}
		return dev;
	}
	
	/**
	 * Setting scanStep to three here means the next end of scan is handled as the final round.
	 */
	private int getScannedLockAndConn(){
		int retval = METHOD_ERR_CAN_NOT_SCAN_LOCK;
		leDevice = getScannedLock();
		//如果在已经绑定的锁列表中有搜索到的锁，停止扫描并开锁
		if(null != leDevice){
			scanStep = SCAN_STEP_THIRD;
			blueLockPub.stopScanDevice();
			blueLockPub.openLockCalledByAutoStepOpen(leDevice, leDevice.getDeviceId(), leDevice.getDevicePsw());
			retval = METHOD_OK;
		}
		return retval;
	}
	
	/**
	 * Sorts by falling RSSI: given -50 and -80, -80 compares as greater, so it sorts after -50.
	 */
	Comparator<LEDevice> comparator = new Comparator<LEDevice>(){
		@Override
		public int compare(LEDevice lhs, LEDevice rhs) {
			int lrssi = lhs.getRssi();
			int rrssi = rhs.getRssi();
			if(lrssi<rrssi){
				return 1;
			}else if(lrssi==rrssi){
				return 0;
			}else{
				return -1;
			}
		}};
	
}
