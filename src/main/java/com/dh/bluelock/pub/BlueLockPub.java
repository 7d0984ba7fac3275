/*
 * Singleton front end for a Bluetooth LE lock. It scans for devices, binds to
 * BluetoothBoardService to connect, sends command strings built by Utils, and turns the replies
 * into BlueLockPubCallBack calls. Requests go out through the bound service. Connection states,
 * service discovery and reply data come back as in-package broadcasts, which LockMsgReceiver
 * routes to onDeviceConnStatus, dowithServiceFound and onDataArrived. Most results go to the
 * single resultCallBack and then to each listener in resultCallBackList, and most requests arm one
 * shared timeout that reports -6 unless a reply or state change clears it first. The one-key
 * methods configure the shared LockCallBack, switch to one-key mode and connect; that callback
 * then sends the command once the service is found and disconnects when the reply arrives.
 */
package com.dh.bluelock.pub;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.dh.bluelock.Receiver.MsgBroadCastReceiver;
import com.dh.bluelock.callback.BlueLockPubCallBack;
import com.dh.bluelock.callback.ServiceDataReadCallBack;
import com.dh.bluelock.imp.BlueLockPubImp;
import com.dh.bluelock.imp.LockAutoOpenImp;
import com.dh.bluelock.imp.LockAutoStepOpenImp;
import com.dh.bluelock.imp.OneKeyInterface;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.service.BluetoothBoardService;
import com.dh.bluelock.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BlueLockPub implements BlueLockPubImp,OneKeyInterface,ServiceDataReadCallBack {
	private String TAG = BlueLockPub.class.getName();
	/**
	 * Tracks whether lockMsgReceiver is registered. registReceiver sets it to true. bleLockUnInit
	 * clears it through setHasRegis, because unregistReceiver leaves it unchanged.
	 */
	private boolean hasRegis = false;

	private Context mContext;
	/**
	 * The one shared instance. bleLockInit creates it once. bleLockUnInit releases the receiver,
	 * service and listeners but keeps this reference, so a later bleLockInit reuses the same
	 * object and registers it again.
	 */
	private static BlueLockPub bluelockInstance = null;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Posts the scan-end task and ServiceConn's delayed bondDevice broadcast. It is created in
	 * init with the no-argument constructor, so it runs on the looper of the thread that first
	 * called bleLockInit.
	 */
	private Handler mScanDeviceHandler;
	/**
	 * Lists the five actions LockMsgReceiver handles. It is filled in init and used whenever the
	 * receiver is registered.
	 */
	private IntentFilter intentFilters;
	private IntentFilter bluetoothStateFilters;
	/**
	 * True from startLeScan until the scan is stopped. scanLeDevice reads it to ignore a second
	 * start while a scan is running.
	 */
	private boolean mScanning;
	private BluetoothBoardService bluetoothBoardService;
	private LockMsgReceiver lockMsgReceiver;
	private BlueLockPubCallBack resultCallBack;
	/**
	 * Extra listeners notified after resultCallBack. The list is created only in init, so it stays
	 * null when the device lacks BLE. LockCallBack and the auto-open helpers join it while they
	 * are active.
	 */
	private List<BlueLockPubCallBack> resultCallBackList;
	/**
	 * Helpers created by setLockMode for modes 1 and 3. Each is also added as a listener, so it
	 * sees the same results as the app.
	 */
	private LockAutoOpenImp autoOpenImp;
	private LockAutoStepOpenImp autoStepOpenImp;
	/**
	 * Set when connectDevice binds the service. It is released by the next connectDevice or by
	 * unBindService.
	 */
	private ServiceConn serviceConnection;
	/**
	 * The pending scan-end task, kept so stopScanDevice can cancel it before it fires.
	 */
	private Runnable scanRunnable;

	private BluetoothAdapter.LeScanCallback mLeScanCallback;

	/**
	 * Timeout message codes, one per request kind. Each value must stay distinct, because
	 * restoreInterfaceCallTimeoutMsg removes them by code and the timeout handler switches on them
	 * to pick the callback that receives -6.
	 */
	private final int MSG_WHAT_INTERFACE_CONNECT_CALL_TIME_OUT = 0x00000001;
	private final int MSG_WHAT_INTERFACE_DISCONN_CALL_TIME_OUT = 0x00000002;
	private final int MSG_WHAT_INTERFACE_READVERINFO_CALL_TIME_OUT = 0x00000003;
	private final int MSG_WHAT_INTERFACE_READDEVINFO_CALL_TIME_OUT = 0x00000004;
	private final int MSG_WHAT_INTERFACE_READDEVCONFIG_CALL_TIME_OUT = 0x00000005;
	private final int MSG_WHAT_INTERFACE_SETDEVCONFIG_CALL_TIME_OUT = 0x00000006;
	private final int MSG_WHAT_INTERFACE_MODDEVPSW_CALL_TIME_OUT = 0x00000007;
	private final int MSG_WHAT_INTERFACE_MODDEVNAME_CALL_TIME_OUT = 0x00000008;
	private final int MSG_WHAT_INTERFACE_OPENDEV_CALL_TIME_OUT = 0x00000009;
	private final int MSG_WHAT_INTERFACE_CLOSEDEV_CALL_TIME_OUT = 0x0000000A;
	private final int MSG_WHAT_INTERFACE_RESETDEV_CALL_TIME_OUT = 0x0000000B;
	private final int MSG_WHAT_INTERFACE_OPENDEVWITHUSERID_CALL_TIME_OUT = 0x0000000C;
	private final int MSG_WHAT_INTERFACE_OPENDEVEX_CALL_TIME_OUT = 0x0000000D;
	private final int MSG_WHAT_INTERFACE_CLOSEDEVWITHUSERID_CALL_TIME_OUT = 0x0000000E;
	private final int MSG_WHAT_INTERFACE_READ_PSWCARDKEY_CALL_TIME_OUT = 0x0000000F;
	private final int MSG_WHAT_INTERFACE_ADD_PSWCARDKEY_CALL_TIME_OUT = 0x00000010;
	private final int MSG_WHAT_INTERFACE_DELETE_PSWCARDKEY_CALL_TIME_OUT = 0x00000011;
	private final int MSG_WHAT_INTERFACE_READ_CLOCK_CALL_TIME_OUT = 0x00000012;
	private final int MSG_WHAT_INTERFACE_SET_CLOCK_CALL_TIME_OUT = 0x00000013;
	private final int MSG_WHAT_INTERFACE_OPEN_LOCK_WITH_USER_SIGN_TIME_OUT = 0x00000014;
	private final int MSG_WHAT_CONF_WIFI_SSID_TIME_OUT = 0x00000015;
	private final int MSG_WHAT_CONF_WIFI_PSW_TIME_OUT = 0x00000016;
	private final int MSG_WHAT_CONF_SERVER_TIME_OUT = 0x00000017;

	/**
	 * Delays in milliseconds before a request counts as timed out. Connect uses the longer 8000
	 * ms, which covers the link setup and the service discovery after it.
	 */
	private final int INTERFACE_CALL_TIME_OUT = 5000;
	private final int CONN_INTERFACE_CALL_TIME_OUT = 8000;

	private Handler interfaceCallTimeOutHandler;
	
	/**
	 * The single LockCallBack used by every one-key method. It is created on first use and
	 * afterwards only reconfigured, so any field a method does not set keeps the value left by the
	 * previous operation.
	 */
	private LockCallBack selfCallBack;
	/**
	 * Values for operateLockMode. In mode 2, connected and service-found events reach only
	 * selfCallBack. LockCallBack puts the mode back to 1 when the link drops.
	 */
	private final int SELF_KEY_OPEN_MODE = 1;
	private final int ONE_KEY_OPERATE_MODE = 2;
	private int operateLockMode = 1;
	
	/**
	 * Operation codes stored in LockCallBack.operateLockMethod and switched on in its
	 * servicefoundCallBack. The plain open uses SELF_KEY_OPEN_MODE, which has the same value, 1.
	 */
	private final int OPEN_DEVICE_NORMAL = 1;
	private final int OPEN_DEVICE_USERID = 2;
	private final int OPEN_DEVICE_SIGN = 3;
	private final int READ_LOCK_INFO = 4;
	private final int ADD_CARD_PSW_APP_KEY = 5;
	private final int READ_CARD_PSW_APP_KEY = 6;
	private final int DEL_CARD_PSW_APP_KEY = 7;
	private final int CHANGE_DEV_PSW = 8;
	private final int CHANGE_DEV_NAME = 9;
	private final int OPEN_DEVICE_WITH_USER_SIGN = 10;
	private final int SET_DEV_CONFIG = 11;
	private final int CLOSE_DEVICE_NORMAL = 12;
	private final int DISCONN_DEVICE = 13;
	
	
	/**
	 * Open strategy chosen by setLockMode. Mode 1 opens the lock the auto-open scanner found, mode
	 * 2 opens the device the caller passes, and mode 3 hands off to the step helper. init starts
	 * it at 2.
	 */
	private int lockMode;

	/**
	 * Keeps the application context, not the caller's context. Starting the service here keeps it
	 * running apart from the binding that connectDevice makes later; unBindService ends it with
	 * stopSelf.
	 */
	private BlueLockPub(Context context) {
		mContext = context.getApplicationContext();
		mContext.startService(new Intent(mContext, BluetoothBoardService.class));
	}

	/**
	 * Creates the singleton on the first call. Only when the device reports the BLE feature does
	 * it run init and register the receiver. Without BLE the instance comes back with no handler,
	 * adapter or listener list. Later calls skip creation but register the receiver again if
	 * bleLockUnInit removed it.
	 */
	public static BlueLockPub bleLockInit(Context context) {
		Context ct = context.getApplicationContext();
		boolean isSupportLe = BlueLockPub.isSupportBle(ct);
		if (bluelockInstance == null) {
			bluelockInstance = new BlueLockPub(ct);
			if (isSupportLe == false) {
				return bluelockInstance;
			}
			bluelockInstance.init();
		}
		// Handles repeat calls on a device without BLE, where init never ran and there is no
		// receiver to register.
		if (isSupportLe == false) {
			return bluelockInstance;
		}
		if (bluelockInstance.isHasRegis() == false) {
			bluelockInstance.registReceiver();
			bluelockInstance.setHasRegis(true);
		}
		return bluelockInstance;
	}

	/**
	 * Must follow bleLockInit, since it uses the static instance directly. It unregisters the
	 * receiver, unbinds and stops the service, and drops every extra listener. resultCallBack and
	 * the instance itself are kept.
	 */
	public static void bleLockUnInit() {
		if (bluelockInstance.isHasRegis()) {
			bluelockInstance.unregistReceiver();
			bluelockInstance.setHasRegis(false);
		}
		bluelockInstance.unBindService();
		bluelockInstance.clearResultCallBackList();
	}

	/**
	 * Unbinds only when both a binding and a bound service exist. It then stops the service and
	 * clears both references, so the next connectDevice binds again from scratch.
	 */
	private void unBindService() {
		if (serviceConnection != null && bluetoothBoardService != null) {
			mContext.unbindService(serviceConnection);
			serviceConnection = null;
		}
		if (bluetoothBoardService != null) {
			bluetoothBoardService.stopSelf();
			bluetoothBoardService = null;
		}
	}

	/**
	 * Checks for the BLE system feature. The result decides whether bleLockInit runs init at all.
	 */
	private static boolean isSupportBle(Context context) {
		return context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE);
	}

	/**
	 * Used by bleInit. It reads the adapter state from the given context each time instead of the
	 * cached mBluetoothAdapter, so it works even before init has run.
	 */
	private static boolean isBleEnabled(Context context) {
		BluetoothManager bluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
		return bluetoothAdapter.isEnabled();
	}

	/**
	 * Builds the state the rest of the class relies on and is called once from bleLockInit. The
	 * scan callback, timeout handler and receiver are created first. Then the adapter is fetched
	 * and the filter is filled with the actions LockMsgReceiver routes.
	 */
	private void init() {
		resultCallBackList = new ArrayList<>();

		initScanCallBack();
		initHandler();
		lockMsgReceiver = new LockMsgReceiver();

		BluetoothManager bluetoothManager = (BluetoothManager) mContext
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		mScanDeviceHandler = new Handler();
		intentFilters = new IntentFilter();
		intentFilters.addAction("scanDevice");
		intentFilters.addAction("bondDevice");
		intentFilters.addAction("connDevice");
		intentFilters.addAction("dataArrive");
		intentFilters.addAction("serviceAction");

		bluetoothStateFilters = new IntentFilter();
		bluetoothStateFilters.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		

		// Mode 2 is the default, so one-key opens use the device passed by the caller until
		// setLockMode picks another mode.
		lockMode = 2;
	
		// Turns the adapter on when it is off. enable() runs on its own thread and nothing waits
		// for the result, so init returns at once and the adapter may still be off when the first
		// scan starts.
		if( mBluetoothAdapter.isEnabled() == false){
			new Thread(new Runnable() {
				@Override
				public void run() {
					mBluetoothAdapter.enable();
				}
			}).start();	
		}
	}

	/**
	 * Builds the handler that delivers timeouts. Each message code reports -6 as the result of its
	 * matching callback, first to resultCallBack and then to each listener, on the looper of the
	 * thread that ran init. An exception from any callback ends delivery for that message and is
	 * swallowed.
	 */
	private void initHandler() {
		interfaceCallTimeOutHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try{
				switch (msg.what) {
				case MSG_WHAT_INTERFACE_CONNECT_CALL_TIME_OUT: {
					// On a connect timeout the pending link is dropped first, so the service stops
					// connecting once the caller has been told -6.
					if (bluetoothBoardService != null) {
						bluetoothBoardService.disconnect();
					}
					if (resultCallBack != null) {
						resultCallBack.connectDeviceCallBack(-6, -6);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.connectDeviceCallBack(-6, -6);
					}
					break;
				}
				case MSG_WHAT_INTERFACE_DISCONN_CALL_TIME_OUT: {
					if (resultCallBack != null) {
						resultCallBack.disconnectDeviceCallBack(-6, -6);
					}

					// Iterates over a copy because LockCallBack removes itself from the list
					// inside disconnectDeviceCallBack.
					for (BlueLockPubCallBack callBack : new ArrayList<>(resultCallBackList)) {
						callBack.disconnectDeviceCallBack(-6, -6);
					}
					break;
				}
				case MSG_WHAT_INTERFACE_READVERINFO_CALL_TIME_OUT: {
					if (resultCallBack != null) {
						resultCallBack.readVerInfoCallBack(-6, null, null, 0);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.readVerInfoCallBack(-6, null, null, 0);
					}
					break;
				}
				case MSG_WHAT_INTERFACE_READDEVINFO_CALL_TIME_OUT: {
					if (resultCallBack != null) {
						resultCallBack.readDeviceInfoCallBack(-6, null, -6);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.readDeviceInfoCallBack(-6, null, -6);
					}
					break;
				}
				case MSG_WHAT_INTERFACE_READDEVCONFIG_CALL_TIME_OUT: {
					if (resultCallBack != null) {
						resultCallBack.readDeviceConfigCallBack(-6, -6, -6, -6, -6);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.readDeviceConfigCallBack(-6, -6, -6, -6, -6);
					}
					break;
				}
				case MSG_WHAT_INTERFACE_SETDEVCONFIG_CALL_TIME_OUT: {
					if (resultCallBack != null) {
						resultCallBack.setDeviceConfigCallBack(-6);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.setDeviceConfigCallBack(-6);
					}
					break;
				}
				case MSG_WHAT_INTERFACE_MODDEVPSW_CALL_TIME_OUT: {
					if (resultCallBack != null) {
						resultCallBack.modifyDevicePasswordCallBack(-6);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.modifyDevicePasswordCallBack(-6);
					}
					break;
				}
				case MSG_WHAT_INTERFACE_MODDEVNAME_CALL_TIME_OUT: {
					if (resultCallBack != null) {
						resultCallBack.modifyDeviceNamCallBack(-6);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.modifyDeviceNamCallBack(-6);
					}
					break;
				}
				// Every open and close variant below, including the user-id, extended and sign
				// requests, times out through openCloseDeviceCallBack(-6, -6). A listener cannot
				// tell from the callback which request expired.
				case MSG_WHAT_INTERFACE_OPENDEV_CALL_TIME_OUT: {
					if (resultCallBack != null) {
						resultCallBack.openCloseDeviceCallBack(-6, -6);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.openCloseDeviceCallBack(-6, -6);
					}
					break;
				}
				case MSG_WHAT_INTERFACE_CLOSEDEV_CALL_TIME_OUT: {
					if (resultCallBack != null) {
						resultCallBack.openCloseDeviceCallBack(-6, -6);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.openCloseDeviceCallBack(-6, -6);
					}

					break;
				}
				case MSG_WHAT_INTERFACE_RESETDEV_CALL_TIME_OUT: {
					if (resultCallBack != null) {
						resultCallBack.resetDeviceCallBack(-6);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.resetDeviceCallBack(-6);
					}

					break;
				}
				case MSG_WHAT_INTERFACE_OPENDEVWITHUSERID_CALL_TIME_OUT: {
					if (resultCallBack != null) {
						resultCallBack.openCloseDeviceCallBack(-6, -6);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.openCloseDeviceCallBack(-6, -6);
					}
					break;
				}
				case MSG_WHAT_INTERFACE_OPENDEVEX_CALL_TIME_OUT: {
					if (resultCallBack != null) {
						resultCallBack.openCloseDeviceCallBack(-6, -6);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.openCloseDeviceCallBack(-6, -6);
					}
					break;
				}
				case MSG_WHAT_INTERFACE_CLOSEDEVWITHUSERID_CALL_TIME_OUT: {
					if (resultCallBack != null) {
						resultCallBack.openCloseDeviceCallBack(-6, -6);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.openCloseDeviceCallBack(-6, -6);
					}
					break;
				}
				case MSG_WHAT_INTERFACE_READ_PSWCARDKEY_CALL_TIME_OUT: {
					if (resultCallBack != null) {
						// On timeout the user id field is the string "0". The local failure paths
						// in readPaswdAndCardKey pass an empty string instead.
						resultCallBack.readPaswdAndCardKeyCallBack(-6, 0, 0, "0", 0);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.readPaswdAndCardKeyCallBack(-6, 0, 0, "0", 0);
					}

					break;
				}
				case MSG_WHAT_INTERFACE_ADD_PSWCARDKEY_CALL_TIME_OUT: {
					if (resultCallBack != null) {
						resultCallBack.addPaswdAndCardKeyCallBack(-6);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.addPaswdAndCardKeyCallBack(-6);
					}
					break;
				}
				case MSG_WHAT_INTERFACE_DELETE_PSWCARDKEY_CALL_TIME_OUT: {
					if (resultCallBack != null) {
						resultCallBack.deletePaswdAndCardKeyCallBack(-6);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.deletePaswdAndCardKeyCallBack(-6);
					}

					break;
				}
				case MSG_WHAT_INTERFACE_READ_CLOCK_CALL_TIME_OUT: {
					if (resultCallBack != null) {
						// On timeout every clock field is -99. The local failure paths in
						// readClock report zeros.
						resultCallBack.readClockCallBack(-6, -99, -99, -99,
								-99, -99, -99);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.readClockCallBack(-6, -99, -99, -99,
								-99, -99, -99);
					}

					break;
				}
				case MSG_WHAT_INTERFACE_SET_CLOCK_CALL_TIME_OUT: {
					if (resultCallBack != null) {
						resultCallBack.setClockCallBack(-6);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.setClockCallBack(-6);
					}

					break;
				}
				case MSG_WHAT_INTERFACE_OPEN_LOCK_WITH_USER_SIGN_TIME_OUT: {
					if (resultCallBack != null) {
						resultCallBack.openCloseDeviceCallBack(-6, -6);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.openCloseDeviceCallBack(-6, -6);
					}
					break;
				}
				// The SSID and password timeouts both report through configWifiCallBack with the
				// same -6.
				case MSG_WHAT_CONF_WIFI_SSID_TIME_OUT: {
					if (resultCallBack != null) {
						resultCallBack.configWifiCallBack(-6);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.configWifiCallBack(-6);
					}
					break;
				}
				case MSG_WHAT_CONF_WIFI_PSW_TIME_OUT: {
					if (resultCallBack != null) {
						resultCallBack.configWifiCallBack(-6);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.configWifiCallBack(-6);
					}
					break;
				}
				// The server timeout uses its own configServerCallBack. It is the last of the
				// codes that restoreInterfaceCallTimeoutMsg removes.
				case MSG_WHAT_CONF_SERVER_TIME_OUT: {
					if (resultCallBack != null) {
						resultCallBack.configServerCallBack(-6);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.configServerCallBack(-6);
					}
					break;
				}
				default:
					break;
				}
				}catch(Exception e){
					
				}
			}
		};
	}

	/**
	 * Starts or stops an LE scan. A start is ignored while a scan is already running on an enabled
	 * adapter. Starting posts a task that stops the scan after timeout milliseconds and reports
	 * scanDeviceEndCallBack(0). For example, scanDevice(10000) ends ten seconds later unless
	 * stopScanDevice cancels it first. The method is synchronized with stopScanDevice, so
	 * mScanning and scanRunnable change together.
	 */
	private synchronized void scanLeDevice(final boolean enable, int timeout) {
		if (mBluetoothAdapter.isEnabled() == true && mScanning == true) {
			return;
		}
		if (enable) {
			// The task is saved in scanRunnable so stopScanDevice can remove it. It clears
			// mScanning before calling listeners, so a listener may start a new scan from
			// scanDeviceEndCallBack.
			mScanDeviceHandler.postDelayed(scanRunnable = new Runnable() {
				@Override
				public void run() {
					try{
					mScanning = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					if (resultCallBack != null) {
						resultCallBack.scanDeviceEndCallBack(0);
					}
					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.scanDeviceEndCallBack(0);
					}
					}catch(Exception e){
						
					}
				}
			}, timeout);
            
            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	@Override
	public synchronized void stopScanDevice() {
		if (mScanning) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			mScanDeviceHandler.removeCallbacks(this.scanRunnable);
			this.scanRunnable = null;
			mScanning = false;
		}
	}
	
	/**
	 * From Android 13, a receiver registered at runtime must state whether it is exported. This
	 * one is registered as not exported. That still receives the events, because sendBroadCast
	 * limits its intents to this app's package.
	 */
	public void registReceiver() {
		if (hasRegis == false) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				this.mContext.registerReceiver(lockMsgReceiver, this.intentFilters, Context.RECEIVER_NOT_EXPORTED);
			} else {
				this.mContext.registerReceiver(lockMsgReceiver, this.intentFilters);
			}
			hasRegis = true;
		}
	}
	
	/**
	 * Leaves hasRegis unchanged. The caller must reset it, as bleLockUnInit does with
	 * setHasRegis(false), so that registReceiver registers again later.
	 */
	public void unregistReceiver() {
		if (hasRegis) {
			this.mContext.unregisterReceiver(lockMsgReceiver);
		}
	}

	/**
	 * Sends an in-app broadcast with the payload in the extras dataType and dataArg1, the keys
	 * LockMsgReceiver reads back. For example, the scan callback sends action scanDevice with an
	 * empty dataType and the device address as dataArg1.
	 */
	public void sendBroadCast(String action, String dataType, String data) {
		Intent i = new Intent(action);
		i.setPackage(this.mContext.getPackageName());
		i.putExtra("dataType", dataType);
		i.putExtra("dataArg1", data);
		this.mContext.sendBroadcast(i);
	}

	public IntentFilter getIntentFilter() {
		return this.intentFilters;
	}

	public BlueLockPubCallBack getResultCallBack() {
		return resultCallBack;
	}

	@Override
	public void setResultCallBack(BlueLockPubCallBack resultCallBack) {
		this.resultCallBack = resultCallBack;
	}
	
	
	@Override
	public void setLockMode(int lockMode,List<LEDevice> deviceList,int rssi){
		this.lockMode = lockMode;
		switch(lockMode){
		// The default branch is written first but matches only values other than 1 and 3,
		// including the normal mode 2. Each helper is stopped, removed from the listener list and
		// then dropped.
		default:
			if (autoOpenImp != null) {
				autoOpenImp.stopAutoOpenDev();
				removeResultCallBack( autoOpenImp);
				autoOpenImp = null;
			}
			if(autoStepOpenImp != null ){
				autoStepOpenImp.stopAutoOpenDev();
				removeResultCallBack( autoStepOpenImp );
				autoStepOpenImp = null;
			}
			break;
		case 1:
			if (autoOpenImp == null) {
				this.autoOpenImp = new LockAutoOpenImp(mContext,deviceList,rssi);
				addResultCallBack( autoOpenImp );
				this.autoOpenImp.autoOpenDev();
			}else{
				autoOpenImp.setDeviceList(deviceList);
				autoOpenImp.setMinRssi(rssi);
				this.autoOpenImp.autoOpenDev();
			}
			break;
		case 3:
			if( autoStepOpenImp == null ){
				autoStepOpenImp = new LockAutoStepOpenImp(mContext,deviceList,rssi);
				addResultCallBack( autoStepOpenImp );
			}else{
				autoStepOpenImp.setDeviceList(deviceList);
				autoStepOpenImp.setMinRssi(rssi);
			}
			break;
		}
	}

	
	/**
	 * Builds the LE scan callback. It skips a device that lacks either an address or a name, and
	 * one whose LEDevice has an empty device type. Every other device gets the scan RSSI and is
	 * passed to resultCallBack and each listener with result 0. Exceptions inside the callback are
	 * swallowed, so one bad advertisement does not stop the scan.
	 */
	private void initScanCallBack() {
		mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(BluetoothDevice device, int rssi,
									byte[] scanRecord) {
			    try{
				if( device == null || device.getAddress() == null || device.getName() == null ){
					return;
				}
				if( device.getAddress().isEmpty() || device.getName().isEmpty() ){
					return;
				}
				// The scanDevice broadcast goes out for every named device, before the device-type
				// filter below. LockMsgReceiver ignores this action.
				BlueLockPub.this.sendBroadCast("scanDevice", "",
						device.getAddress());

				LEDevice leDevice = new LEDevice(device.getAddress(), device.getName());
				if (leDevice.getDeviceType().isEmpty()) {
					return;
				}
				try {
					Integer.parseInt(leDevice.getDeviceType());
				} catch (Exception e) {
				}
				if (resultCallBack != null) {
					// All callbacks receive the same LEDevice object, so setting the RSSI again
					// inside the loop stores the same value.
					leDevice.setRssi(rssi);
					resultCallBack.scanDeviceCallBack(leDevice, 0, rssi);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					leDevice.setRssi(rssi);
					callBack.scanDeviceCallBack(leDevice, 0, rssi);
				}
				
			    }catch(Exception e){
			    	
			    }

			}
		};
	}
	
	
	/**
	 * Handles the service-discovery broadcast. data is parsed as the status, and the result is
	 * always 0. In one-key mode only selfCallBack is told, and with status 1 it sends its queued
	 * command. Otherwise resultCallBack and every listener are told. Non-numeric data throws and
	 * is swallowed, so nobody hears of it. The pending connect timeout is not cleared here; the
	 * request that selfCallBack sends replaces it with its own timeout.
	 */
	private void dowithServiceFound( String dataType , String data ){
		try{
		   if (ONE_KEY_OPERATE_MODE == operateLockMode) {
			   selfCallBack.servicefoundCallBack(0, Integer.parseInt(data));
		   }else{
			if (resultCallBack != null) {
				resultCallBack.servicefoundCallBack(0, Integer.parseInt(data));
			}
			for (BlueLockPubCallBack callBack : resultCallBackList) {
				callBack.servicefoundCallBack(0, Integer.parseInt(data));
			}
		   }
		}catch(Exception e){
			
		}
	}
	
	

	@Override
	public int  bleInit(Context context) {
		int result = 0;
		boolean isEnable = BlueLockPub.isBleEnabled(context);
		if (isEnable == false) {
			result = -5;
		}
		isEnable = BlueLockPub.isSupportBle(context);
		if (isEnable == false) {
			result = -4;
		}
		return result;
	}

	@Override
	public void scanDevice(int timeout) {
		// Goes through the static instance, which for the singleton is this same object.
		this.bluelockInstance.scanLeDevice(true, timeout);
	}

	@Override
	public void connectDevice(LEDevice leDevice) {
		 try{
		if (this.bluetoothBoardService != null) {
			if (this.bluetoothBoardService.isServiceFound()) {
				if (operateLockMode == ONE_KEY_OPERATE_MODE) {
					selfCallBack.servicefoundCallBack(0, 1);
					return;
				}
				if (resultCallBack != null) {
					resultCallBack.servicefoundCallBack(0, 1);
				}
				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.servicefoundCallBack(0, 1);
				}
				// Both early returns skip the connect timeout, because no connection attempt is
				// pending.
				return;
			}else{
				this.bluetoothBoardService.connect(leDevice.getDeviceAddr());
				this.sendBroadCast("bondDevice", "DEVICE_BONDED_STATE",leDevice.getDeviceAddr());
			}
		} else {
			Intent gattServiceIntent = new Intent(this.mContext,BluetoothBoardService.class);
			// Any earlier binding is released before a new ServiceConn takes its place, so only
			// one connection object stays bound.
			if (serviceConnection != null) {
				this.mContext.unbindService(serviceConnection);
			}
			serviceConnection = new ServiceConn(this.mContext,leDevice);
			this.mContext.bindService(gattServiceIntent, serviceConnection,Context.BIND_AUTO_CREATE);
		}
		// Armed on the two connecting paths. The next connection-state broadcast clears it. With
		// no broadcast for 8000 ms, the handler disconnects and reports connectDeviceCallBack(-6,
		// -6).
		this.appendInterfaceCallTimeoutMsg(MSG_WHAT_INTERFACE_CONNECT_CALL_TIME_OUT);
		}catch(Exception e){
		}
	}

	@Override
	public void disconnectDevice(LEDevice leDevice) {
		this.appendInterfaceCallTimeoutMsg(MSG_WHAT_INTERFACE_DISCONN_CALL_TIME_OUT);
		if (this.bluetoothBoardService != null) {
			this.bluetoothBoardService.disconnect();
		}
		
	}

	@Override
	public void readDeviceInfo(LEDevice leDevice,String password) {
		this.appendInterfaceCallTimeoutMsg(MSG_WHAT_INTERFACE_READDEVINFO_CALL_TIME_OUT);
		BluetoothBoardService service = this.bluetoothBoardService;
		String deviceId = "00000000";
		int power = 0;
		try{
		 if (service == null || service.isServiceFound() == false) {
				if (resultCallBack != null) {
					resultCallBack.readDeviceInfoCallBack(-1, deviceId,
							power);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.readDeviceInfoCallBack(-1,
							deviceId, power);
				}

			} else {
				if (BluetoothProfile.STATE_CONNECTED == service
						.getConnectionState(leDevice)) {
					String cmdData = Utils.buildReadLockInfoO2O(password);
					service.sendCMD(cmdData);
				} else {
					if (resultCallBack != null) {
						resultCallBack.readDeviceInfoCallBack(-2, deviceId,
								power);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.readDeviceInfoCallBack(-2, deviceId,
								power);
					}
				}
			}
		 }catch(Exception e){
			 
		 }
	}
	
	@Override
	public void readVerInfo(LEDevice leDevice) {
		this.appendInterfaceCallTimeoutMsg(MSG_WHAT_INTERFACE_READVERINFO_CALL_TIME_OUT);
		BluetoothBoardService service = this.bluetoothBoardService;
		try{
		if (service == null || service.isServiceFound() == false) {
			if (resultCallBack != null) {
				resultCallBack.readVerInfoCallBack(-1, "", "", 0);
			}

			for (BlueLockPubCallBack callBack : resultCallBackList) {
				callBack.readVerInfoCallBack(-1, "", "", 0);
			}

		} else {
			if (BluetoothProfile.STATE_CONNECTED == service.getConnectionState(leDevice)) {
				String cmdData = Utils.buildReadVerInfo();
				service.sendCMD(cmdData);
			} else {
				if (resultCallBack != null) {
					resultCallBack.readVerInfoCallBack(-2, "", "", 0);
				}
			}
		}
		}catch(Exception e){
			
		}
	}

	@Override
	public void onDataArrived(String dataType, String data) {
		this.restoreInterfaceCallTimeoutMsg();
		if (dataType.equals("7A")) {
			try {
				List<String> dataList = Utils.parseReadVerInfo(data);
				// The software version does not come from the reply. It is a fixed label joined
				// with Utils.getCustomCode(). The hardware string is field 2 and the flag is field
				// 3.
				String swVersion = "V1.1 2016-04-04:"
						+ Utils.getCustomCode();
				if (resultCallBack != null) {
					resultCallBack.readVerInfoCallBack(
							0, dataList.get(2),
							swVersion,
							Utils.hexStr2Int(dataList.get(3)));
				}
				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.readVerInfoCallBack(0,
							dataList.get(2), swVersion,
							Utils.hexStr2Int(dataList.get(3)));
				}
			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.readVerInfoCallBack(-3, "", "", 0);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.readVerInfoCallBack(-3, "", "", 0);
				}
			}

		} else if (dataType.equals("15")) {
			try {
				// Field 0 is the device id and is passed as text. Fields 1 and 2, the result and
				// the power, are converted from hex.
				List<String> dataList = Utils.parseReadLockInfoO2O(data);
				if (resultCallBack != null) {
					resultCallBack.readDeviceInfoCallBack(Utils
							.hexStr2Int(dataList.get(1)), dataList.get(0),
							Utils.hexStr2Int(dataList.get(2)));
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.readDeviceInfoCallBack(Utils
							.hexStr2Int(dataList.get(1)), dataList.get(0),
							Utils.hexStr2Int(dataList.get(2)));
				}
			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.readDeviceInfoCallBack(-3, "", 0);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.readDeviceInfoCallBack(-3, "", 0);
				}
			}
		} else if (dataType.equals("16")) {
			try {
				List<String> dataList = Utils.parseSetDeviceConfigO2O(data);
				if (resultCallBack != null) {
					resultCallBack.setDeviceConfigCallBack(Utils
							.hexStr2Int(dataList.get(1)));
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.setDeviceConfigCallBack(Utils
							.hexStr2Int(dataList.get(1)));
				}
			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.setDeviceConfigCallBack(-3);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.setDeviceConfigCallBack(-3);
				}
			}
		} else if (dataType.equals("17")) {
			// The five fields are assigned one at a time, so a failure partway through still
			// reports the ones already read. For example, if field 4 is missing, the real result,
			// autoTime and openTime go out with enable1 and enable2 still 0.
			int result = 1;
			int autoTime = 0;
			int openTime = 0;
			int enable1 = 0;
			int enable2 = 0;
			try {

				List<String> dataList = Utils
						.parseReadDeviceConfigO2O(data);
				result = Utils.hexStr2Int(dataList.get(1));
				autoTime = Utils.hexStr2Int(dataList.get(2));
				openTime = Utils.hexStr2Int(dataList.get(3));
				enable1 = Utils.hexStr2Int(dataList.get(4));
				enable2 = Utils.hexStr2Int(dataList.get(5));
				if (resultCallBack != null) {
					resultCallBack.readDeviceConfigCallBack(result, autoTime,
							openTime, enable1, enable2);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.readDeviceConfigCallBack(result, autoTime,
							openTime, enable1, enable2);
				}
			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.readDeviceConfigCallBack(result, autoTime,
							openTime, enable1, enable2);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.readDeviceConfigCallBack(result, autoTime,
							openTime, enable1, enable2);
				}
			}
		} else if (dataType.equals("18")) {
			int result = 1;
			try {
				List<String> dataList = Utils.parseChangePswO2O(data);
				result = Utils.hexStr2Int(dataList.get(1));
				if (resultCallBack != null) {
					resultCallBack.modifyDevicePasswordCallBack(result);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.modifyDevicePasswordCallBack(result);
				}
			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.modifyDevicePasswordCallBack(result);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.modifyDevicePasswordCallBack(result);
				}
			}
		} else if (dataType.equals("19")) {
			int result = 1;
			try {
				List<String> dataList = Utils.parseModifyNameO2O(data);
				result = Utils.hexStr2Int(dataList.get(1));
				if (resultCallBack != null) {
					resultCallBack.modifyDeviceNamCallBack(result);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.modifyDeviceNamCallBack(result);
				}
			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.modifyDeviceNamCallBack(result);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.modifyDeviceNamCallBack(result);
				}
			}
		} else if (dataType.equals("1A")) {
			// switchStatus starts at -1, so a failed parse reports result 1 with switch status -1.
			int result = 1;
			int switchStatus = -1;
			try {

				List<String> dataList = Utils.parseReadInputO2O(data);
				result = Utils.hexStr2Int(dataList.get(1));
				switchStatus = Utils.hexStr2Int(dataList.get(2));
				if (resultCallBack != null) {
					resultCallBack.readInputStatusCallBack(result,
							switchStatus);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.readInputStatusCallBack(result,
							switchStatus);
				}
			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.readInputStatusCallBack(result,
							switchStatus);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.readInputStatusCallBack(result,
							switchStatus);
				}
			}
		} else if (dataType.equals("1B")) {
			int result = 1;
			int battery = 0;
			try {

				List<String> dataList = Utils.parseOpenDeviceO2O(data);
				result = Utils.hexStr2Int(dataList.get(1));
				battery = Utils.hexStr2Int(dataList.get(2));
				if (resultCallBack != null) {
					resultCallBack.openCloseDeviceCallBack(result, battery);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.openCloseDeviceCallBack(result, battery);
				}
			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.openCloseDeviceCallBack(result, battery);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.openCloseDeviceCallBack(result, battery);
				}
			}
		} else if (dataType.equals("1C")) {
			int result = 1;
			int battery = 0;
			try {

				List<String> dataList = Utils.parseCloseDeviceO2O(data);
				result = Utils.hexStr2Int(dataList.get(1));
				battery = Utils.hexStr2Int(dataList.get(2));
				if (resultCallBack != null) {
					resultCallBack.openCloseDeviceCallBack(result, battery);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.openCloseDeviceCallBack(result, battery);
				}
			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.openCloseDeviceCallBack(result, battery);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.openCloseDeviceCallBack(result, battery);
				}
			}
		} else if (dataType.equals("1E")
				|| dataType.equals("1F")) {
			// Types 1E and 1F share the close parser with 1C and report through the same
			// open/close callback.
			int result = 1;
			int battery = 0;
			try {
				List<String> dataList = Utils.parseCloseDeviceO2O(data);
				result = Utils.hexStr2Int(dataList.get(1));
				battery = Utils.hexStr2Int(dataList.get(2));
				if (resultCallBack != null) {
					resultCallBack.openCloseDeviceCallBack(result, battery);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.openCloseDeviceCallBack(result, battery);
				}
			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.openCloseDeviceCallBack(result, battery);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.openCloseDeviceCallBack(result, battery);
				}
			}
		} else if (dataType.equals("7F")) {
			int result = 1;
			try {

				List<String> dataList = Utils.parseResetDevice(data);
				result = Utils.hexStr2Int(dataList.get(1));

				if (resultCallBack != null) {
					resultCallBack.resetDeviceCallBack(result);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.resetDeviceCallBack(result);
				}
			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.resetDeviceCallBack(result);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.resetDeviceCallBack(result);
				}
			}
		} else if (dataType.equals("7E")) {
			int result = 1;
			try {

				List<String> dataList = Utils.parseRegistDevice(data);
				result = Utils.hexStr2Int(dataList.get(1));

				if (resultCallBack != null) {
					resultCallBack.registeDeviceCallBack(result);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.registeDeviceCallBack(result);
				}
			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.registeDeviceCallBack(result);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.registeDeviceCallBack(result);
				}
			}
		} else if (dataType.equals("22")) {
			// The fields come in this order: result, key count, current index, a key string at 4
			// and the status at 5. The count is read before the index to match the totalKey and
			// currentKey order of the callback.
			int result = 1;
			int keyIndex = 0;
			int keyCount = 0;
			int keyStatus = 0;
			try {

				List<String> dataList = Utils.parseReadPaswdAndCardKey(data);
				result = Utils.hexStr2Int(dataList.get(1));
				keyCount = Utils.hexStr2Int(dataList.get(2));
				keyIndex = Utils.hexStr2Int(dataList.get(3));
				keyStatus = Utils.hexStr2Int(dataList.get(5));

				if (resultCallBack != null) {
					resultCallBack.readPaswdAndCardKeyCallBack(result,
							keyCount, keyIndex, dataList.get(4), keyStatus);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.readPaswdAndCardKeyCallBack(result, keyCount,
							keyIndex, dataList.get(4), keyStatus);
				}
			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.readPaswdAndCardKeyCallBack(-8, 0, 0, "",
							0);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.readPaswdAndCardKeyCallBack(-8, 0, 0, "",
							0);
				}
			}

		} else if (dataType.equals("23")) {
			int result = 1;
			try {
				// The add reply reuses the read-key parser, and only the result in field 1 is
				// used; the delete reply below does the same.
				List<String> dataList = Utils.parseReadPaswdAndCardKey(data);
				result = Utils.hexStr2Int(dataList.get(1));
				if (resultCallBack != null) {
					resultCallBack.addPaswdAndCardKeyCallBack(result);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.addPaswdAndCardKeyCallBack(result);
				}
			} catch (Exception e) {
				// on a parse error only the main callback is told
				if (resultCallBack != null) {
					resultCallBack.addPaswdAndCardKeyCallBack(result);
				}
			}
		} else if (dataType.equals("21")) {
			int result = 1;
			try {
				// Parsed with parseOpenCloseDevice. The battery value reported for this type is
				// always 0.
				List<String> dataList = Utils.parseOpenCloseDevice(data);
				result = Utils.hexStr2Int(dataList.get(1));
				if (resultCallBack != null) {
					resultCallBack.openCloseDeviceCallBack(result, 0);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.openCloseDeviceCallBack(result, 0);
				}
			} catch (Exception e) {
				// on a parse error only the main callback is told
				if (resultCallBack != null) {
					resultCallBack.openCloseDeviceCallBack(result, 0);
				}
			}
		} else if (dataType.equals("24")) {
			int result = 1;
			try {
				List<String> dataList = Utils.parseReadPaswdAndCardKey(data);
				result = Utils.hexStr2Int(dataList.get(1));
				if (resultCallBack != null) {
					resultCallBack.deletePaswdAndCardKeyCallBack(result);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.deletePaswdAndCardKeyCallBack(result);
				}
			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.deletePaswdAndCardKeyCallBack(result);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.deletePaswdAndCardKeyCallBack(result);
				}
			}
		} else if (dataType.equals("7C")) {
			int result = 1;
			int year = 0;
			int month = 0;
			int day = 0;
			int hour = 0;
			int minute = 0;
			int second = 0;
			try {

				// Fields 2 to 7 are the year, month, day, hour, minute and second, each converted
				// from hex. A failed parse reports result 1 with zeros, and only resultCallBack
				// hears it.
				List<String> dataList = Utils.parseReadClock(data);
				result = Utils.hexStr2Int(dataList.get(1));
				year = Utils.hexStr2Int(dataList.get(2));
				month = Utils.hexStr2Int(dataList.get(3));
				day = Utils.hexStr2Int(dataList.get(4));
				hour = Utils.hexStr2Int(dataList.get(5));
				minute = Utils.hexStr2Int(dataList.get(6));
				second = Utils.hexStr2Int(dataList.get(7));
				if (resultCallBack != null) {
					resultCallBack.readClockCallBack(result, year, month,
							day, hour, minute, second);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.readClockCallBack(result, year, month, day,
							hour, minute, second);
				}
			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.readClockCallBack(result, year, month, day,
							hour, minute, second);
				}
			}
		} else if (dataType.equals("7D")) {
			int result = 1;
			try {

				List<String> dataList = Utils.parseSetClock(data);
				result = Utils.hexStr2Int(dataList.get(1));
				if (resultCallBack != null) {
					resultCallBack.setClockCallBack(result);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.setClockCallBack(result);
				}
			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.setClockCallBack(result);
				}
			}
		} else if (dataType.equals("02")) {
			int result = 1;
			try {
				// Type 02 feeds configServerCallBack and type 0B feeds configWifiCallBack.
				// configWifiCallBack is the same callback used for both the SSID and the password
				// requests.
				List<String> dataList = Utils.parseConfigServe(data);
				result = Utils.hexStr2Int(dataList.get(1));

				if (resultCallBack != null) {
					resultCallBack.configServerCallBack(result);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.configServerCallBack(result);
				}
			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.configServerCallBack(result);
				}
			}
		} else if (dataType.equals("0B")) {
			int result = 1;
			try {
				List<String> dataList = Utils.parseConfigWifi(data);
				result = Utils.hexStr2Int(dataList.get(1));

				if (resultCallBack != null) {
					resultCallBack.configWifiCallBack(result);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.configWifiCallBack(result);
				}
			} catch (Exception e) {
				if (resultCallBack != null) {
					resultCallBack.configWifiCallBack(result);
				}
			}
		}
	}
	

	@Override
	public void onDeviceConnStatus(int status) {
		this.restoreInterfaceCallTimeoutMsg();
		switch (status) {
		case BluetoothProfile.STATE_CONNECTING: {
			if (resultCallBack != null) {
				resultCallBack.connectDeviceCallBack(0, status);
				resultCallBack.connectingDeviceCallBack(0);
			}

			for (BlueLockPubCallBack callBack : resultCallBackList) {
				callBack.connectDeviceCallBack(0, status);
				callBack.connectingDeviceCallBack(0);
			}
			break;
		}
		case BluetoothProfile.STATE_DISCONNECTED: {
			if (resultCallBack != null) {
				resultCallBack.connectDeviceCallBack(0, status);
				resultCallBack.disconnectDeviceCallBack(0, status);
			}

			// Iterates over a copy because LockCallBack.disconnectDeviceCallBack removes it from
			// the list during this loop and also resets operateLockMode.
			for (BlueLockPubCallBack callBack : new ArrayList<>(resultCallBackList)) {
				callBack.connectDeviceCallBack(0, status);
				callBack.disconnectDeviceCallBack(0, status);
			}
			break;
		}
		case BluetoothProfile.STATE_CONNECTED: {
			// The link is up, but commands need service discovery first, so the 8000 ms connect
			// timeout is armed again. In one-key mode only selfCallBack sees the state, and it
			// acts only when servicefoundCallBack arrives.
			this.appendInterfaceCallTimeoutMsg(MSG_WHAT_INTERFACE_CONNECT_CALL_TIME_OUT);
			if (ONE_KEY_OPERATE_MODE == operateLockMode ) {
				selfCallBack.connectDeviceCallBack(0,status);
			}else{
				if (resultCallBack != null) {
					resultCallBack.connectDeviceCallBack(0,status);
				}
				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.connectDeviceCallBack(0, status);
				}
			}
			break;
		}
		case BluetoothProfile.STATE_DISCONNECTING: {
			break;
		}
		default:
			break;
		}
	}

	@Override
	public int getDeviceStatus(LEDevice device) {
		if (bluetoothBoardService == null) {
			return BluetoothProfile.STATE_DISCONNECTED;
		}
		return bluetoothBoardService.getConnectionState(device);
	}

	

	/**
	 * Packs today's date into one integer: the day in the low 5 bits, the month (Calendar month
	 * plus one) from bit 5, and the years since 2000 from bit 9. The value is then formatted with
	 * Utils.Int2HexStr at width 4. For year offset 5, month 2 and day 9: 9 + (2 << 5) + (5 << 9) =
	 * 9 + 64 + 2560 = 2633.
	 */
	private String generateActiveTime() {
		Calendar cl = Calendar.getInstance();
		int month = (cl.get(Calendar.MONTH) + 1);
		int tempV = (cl.get(Calendar.DATE) + (month << 5) + ((cl.get(Calendar.YEAR) - 2000) << 9));
		return Utils.Int2HexStr(tempV, 4);
	}


	public boolean isHasRegis() {
		return hasRegis;
	}

	public void setHasRegis(boolean hasRegis) {
		this.hasRegis = hasRegis;
	}

	@Override
	public void readDeviceConfig(LEDevice leDevice,String deviceId,String devicePassword) {
		this.appendInterfaceCallTimeoutMsg(MSG_WHAT_INTERFACE_READDEVCONFIG_CALL_TIME_OUT);
		BluetoothBoardService service = this.bluetoothBoardService;
		int autoTime = 0;
		int openTime = 0;
		int enable1 = 0;
		int enable2 = 0;
		try{
		 if (service == null || service.isServiceFound() == false) {
				if (resultCallBack != null) {
					resultCallBack.readDeviceConfigCallBack(-1, autoTime, openTime,
							enable1, enable2);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.readDeviceConfigCallBack(-1,
							autoTime, openTime, enable1, enable2);
				}

			} else {
				if (BluetoothProfile.STATE_CONNECTED == service.getConnectionState(leDevice)) {
					String cmdData =Utils.buildReadDeviceConfigO2O(deviceId, devicePassword);
					service.sendCMD(cmdData);
				} else {
					int result = -2;
					if (resultCallBack != null) {
						resultCallBack.readDeviceConfigCallBack(result,
								autoTime, openTime, enable1, enable2);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.readDeviceConfigCallBack(result, autoTime,
								openTime, enable1, enable2);
					}
				}
			}
		 }catch(Exception e){
			 
		 }
	}

	@Override
	public void setDeviceConfig(LEDevice leDevice, String deviceId,
			String devicePassword, int autoTime, int openTime, int enable1,
			int enable2) {
		this.appendInterfaceCallTimeoutMsg(MSG_WHAT_INTERFACE_SETDEVCONFIG_CALL_TIME_OUT);
		BluetoothBoardService service = this.bluetoothBoardService;
		try{
		 if (service == null || service.isServiceFound() == false) {
				if (resultCallBack != null) {
					resultCallBack.setDeviceConfigCallBack(-1);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.setDeviceConfigCallBack(-1);
				}

			} else {
				if (BluetoothProfile.STATE_CONNECTED == service.getConnectionState(leDevice)) {
					String cmdData = Utils.buildSetDeviceConfigO2O(deviceId,
							devicePassword, autoTime, openTime, enable1,
							enable2);
					service.sendCMD(cmdData);
				} else {
					int result = -2;
					if (resultCallBack != null) {
						resultCallBack.setDeviceConfigCallBack(result);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.setDeviceConfigCallBack(result);
					}
				}
			}
		 }catch(Exception e){
			 
		 }
	}

	@Override
	public void modifyDevicePassword(LEDevice leDevice, String deviceId,
			String oldPassword, String newPassword) {
		this.appendInterfaceCallTimeoutMsg(MSG_WHAT_INTERFACE_MODDEVPSW_CALL_TIME_OUT);
		BluetoothBoardService service = this.bluetoothBoardService;
		try{
		 if (service == null || service.isServiceFound() == false) {
				if (resultCallBack != null) {
					resultCallBack.modifyDevicePasswordCallBack(-1);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.modifyDevicePasswordCallBack(-1);
				}
			} else {
				if (BluetoothProfile.STATE_CONNECTED == service
						.getConnectionState(leDevice)) {
					String cmdData = Utils.buildChangePswO2O(deviceId,
							oldPassword, newPassword);
					service.sendCMD(cmdData);
				} else {
					int result = -2;
					if (resultCallBack != null) {
						resultCallBack.modifyDevicePasswordCallBack(result);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.modifyDevicePasswordCallBack(result);
					}
				}
			}
		 }catch(Exception e){
			 
		 }
	}

	@Override
	public void modifyDeviceName(LEDevice leDevice, String deviceId,
			String devicePassword, String deviceName) {
		this.appendInterfaceCallTimeoutMsg(MSG_WHAT_INTERFACE_MODDEVNAME_CALL_TIME_OUT);
		BluetoothBoardService service = this.bluetoothBoardService;
		try{
		 if (service == null || service.isServiceFound() == false) {
				if (resultCallBack != null) {
					resultCallBack.modifyDeviceNamCallBack(-1);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.modifyDeviceNamCallBack(-1);
				}
			} else {
				if (BluetoothProfile.STATE_CONNECTED == service
						.getConnectionState(leDevice)) {
					String cmdData = Utils.buildModifyNameO2O(deviceId,
							devicePassword, deviceName);
					service.sendCMD(cmdData);
				} else {
					int result = -2;
					if (resultCallBack != null) {
						resultCallBack.modifyDeviceNamCallBack(result);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.modifyDeviceNamCallBack(result);
					}
				}
			}
		 }catch(Exception e){
			 
		 }
	}

	@Override
	public void openDevice(LEDevice leDevice, String deviceId,
			String devicePassword) {
		this.appendInterfaceCallTimeoutMsg(MSG_WHAT_INTERFACE_OPENDEV_CALL_TIME_OUT);
		BluetoothBoardService service = this.bluetoothBoardService;
		int result = -1;
		int battery = 0;
		try{
		 if (service == null) {
				if (resultCallBack != null) {
					resultCallBack.openCloseDeviceCallBack(result, battery);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.openCloseDeviceCallBack(result, battery);
				}
			} else {
				if (service.isServiceFound() == false) {
					if (resultCallBack != null) {
						resultCallBack.openCloseDeviceCallBack(-10, battery);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.openCloseDeviceCallBack(-10, battery);
					}
				} else {
					if (BluetoothProfile.STATE_CONNECTED == service
							.getConnectionState(leDevice)) {
						String cmdData = Utils.buildOpenDeviceO2O(
								leDevice.getDeviceId(), devicePassword);
						service.sendCMD(cmdData);
					} else {
						result = -2;
						if (resultCallBack != null) {
							resultCallBack
									.openCloseDeviceCallBack(result, battery);
						}

						for (BlueLockPubCallBack callBack : resultCallBackList) {
							callBack.openCloseDeviceCallBack(result, battery);
						}
					}
				}
			}
		 }catch(Exception e){
			 
		 }
	}

	@Override
	public void closeDevice(LEDevice leDevice, String deviceId,
			String devicePassword) {
		this.appendInterfaceCallTimeoutMsg(MSG_WHAT_INTERFACE_CLOSEDEV_CALL_TIME_OUT);
		BluetoothBoardService service = this.bluetoothBoardService;
		int result = -1;
		int battery = 0;
		try{
		  if (service == null) {
			if (resultCallBack != null) {
				resultCallBack.openCloseDeviceCallBack(result, battery);
			}

			for (BlueLockPubCallBack callBack : resultCallBackList) {
				callBack.openCloseDeviceCallBack(result, battery);
			}
		  } else {
			if (BluetoothProfile.STATE_CONNECTED == service
					.getConnectionState(leDevice)) {
				String cmdData = Utils.buildCloseDeviceO2O(
						leDevice.getDeviceId(), devicePassword);
				service.sendCMD(cmdData);
			} else {
				result = -2;
				if (resultCallBack != null) {
					resultCallBack.openCloseDeviceCallBack(result, battery);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.openCloseDeviceCallBack(result, battery);
				}
			}
		  }
		 }catch(Exception e){
			 
		 }
	}

	@Override
	public void readInputStatus(LEDevice leDevice,String deviceId,String devicePassword) {
		BluetoothBoardService service = this.bluetoothBoardService;
		int result = -1;
		int switchStatus = -1;
		try{
			 if (service == null || service.isServiceFound() == false) {
				if (resultCallBack != null) {
					resultCallBack.readInputStatusCallBack(result, switchStatus);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.readInputStatusCallBack(result, switchStatus);
				}
			 } else {
				if (BluetoothProfile.STATE_CONNECTED == service
						.getConnectionState(leDevice)) {
					String cmdData = Utils.buildReadInputO2O(
							leDevice.getDeviceId(), devicePassword);
					service.sendCMD(cmdData);
				} else {
					result = -2;
					if (resultCallBack != null) {
						resultCallBack.readInputStatusCallBack(result, switchStatus);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.readInputStatusCallBack(result, switchStatus);
					}
				}
			 }
		 }catch(Exception e){
			 
		 }
	}

	public boolean ismScanning() {
		return mScanning;
	}

	public void setmScanning(boolean mScanning) {
		this.mScanning = mScanning;
	}

	@Override
	public void resetDevice(LEDevice leDevice,String deviceId,String devicePassword) {
		this.appendInterfaceCallTimeoutMsg(MSG_WHAT_INTERFACE_RESETDEV_CALL_TIME_OUT);
		BluetoothBoardService service = this.bluetoothBoardService;
		int result = -1;
		try{
			 if (service == null || service.isServiceFound() == false) {
				if (resultCallBack != null) {
					resultCallBack.resetDeviceCallBack(result);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.resetDeviceCallBack(result);
				}
			 } else {
				if (BluetoothProfile.STATE_CONNECTED == service
						.getConnectionState(leDevice)) {
					String cmdData = Utils.buildResetDevice(
							leDevice.getDeviceId(), devicePassword);
					service.sendCMD(cmdData);
				} else {
					result = -2;
					if (resultCallBack != null) {
						resultCallBack.resetDeviceCallBack(result);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.resetDeviceCallBack(result);
					}
				}
			 }
		 }catch(Exception e){
			 
		 }
	}

	@Override
	public void registeDevice(LEDevice leDevice,String deviceId,String devicePassword,String registerData) {
		BluetoothBoardService service = this.bluetoothBoardService;
		try{
			if (service == null || service.isServiceFound() == false) {
				if (resultCallBack != null) {
					resultCallBack.registeDeviceCallBack(-1);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.registeDeviceCallBack(-1);
				}
			} else {
				if (BluetoothProfile.STATE_CONNECTED == service
						.getConnectionState(leDevice)) {
					String cmdData = Utils.buildRegistDevice(deviceId,
							devicePassword, registerData);
					service.sendCMD(cmdData);
				} else {
					int result = -2;
					if (resultCallBack != null) {
						resultCallBack.registeDeviceCallBack(result);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.registeDeviceCallBack(result);
					}
				}
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void openDeviceUserId(LEDevice leDevice, String deviceId,
			String devicePassword, String userId) {
		this.appendInterfaceCallTimeoutMsg(MSG_WHAT_INTERFACE_OPENDEVWITHUSERID_CALL_TIME_OUT);
		BluetoothBoardService service = this.bluetoothBoardService;
		int result = -1;
		int battery = 0;
		try{
		 if (service == null || service.isServiceFound() == false) {
				if (resultCallBack != null) {
					resultCallBack.openCloseDeviceCallBack(result, battery);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.openCloseDeviceCallBack(result, battery);
				}
			} else {
				if (BluetoothProfile.STATE_CONNECTED == service
						.getConnectionState(leDevice)) {
					String cmdData = Utils.buildOpenDeviceO2OExt(
							"FFFFFFFF" + userId, deviceId + devicePassword);
					service.sendCMD(cmdData);
				} else {
					result = -2;
					if (resultCallBack != null) {
						resultCallBack
								.openCloseDeviceCallBack(result, battery);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.openCloseDeviceCallBack(result, battery);
					}
				}
			}
		}catch(Exception e){
			
		}
	}

	@Override
	public void openDeviceExt(LEDevice leDevice,String userId,String signature) {
		this.appendInterfaceCallTimeoutMsg(MSG_WHAT_INTERFACE_OPENDEVEX_CALL_TIME_OUT);
		BluetoothBoardService service = this.bluetoothBoardService;
		int result = -1;
		int battery = 0;
		try{
			if (service == null || service.isServiceFound() == false) {
				if (resultCallBack != null) {
					resultCallBack.openCloseDeviceCallBack(result, battery);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.openCloseDeviceCallBack(result, battery);
				}
			} else {
				if (BluetoothProfile.STATE_CONNECTED == service
						.getConnectionState(leDevice)) {
					String cmdData = Utils.buildOpenDeviceO2OExt(
							userId,
							signature);
					service.sendCMD(cmdData);
				} else {
					result = -2;
					if (resultCallBack != null) {
						resultCallBack.openCloseDeviceCallBack(result, battery);
					}
					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.openCloseDeviceCallBack(result, battery);
					}
				}
			}
		}catch(Exception e){
			
		}
	}

	@Override
	public void closeDeviceUserId(LEDevice leDevice, String deviceId,String userId ,String signature) {
		this.appendInterfaceCallTimeoutMsg(MSG_WHAT_INTERFACE_CLOSEDEVWITHUSERID_CALL_TIME_OUT);
		BluetoothBoardService service = this.bluetoothBoardService;
		int result = -1;
		int battery = 0;
		try{
		 if (service == null) {
				if (resultCallBack != null) {
					resultCallBack.openCloseDeviceCallBack(result, battery);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.openCloseDeviceCallBack(result, battery);
				}
			} else {
				if (BluetoothProfile.STATE_CONNECTED == service
						.getConnectionState(leDevice)) {
					String cmdData = Utils.buildCloseDeviceO2OExt(
							leDevice.getDeviceId(), userId,
							signature);
					service.sendCMD(cmdData);
				} else {
					result = -2;
					if (resultCallBack != null) {
						resultCallBack
								.openCloseDeviceCallBack(result, battery);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.openCloseDeviceCallBack(result, battery);
					}
				}
			}
		 }catch(Exception e){
			 
		 }
	}

	
	@Override
	public void addResultCallBack(BlueLockPubCallBack resultCallBack) {
		try{
		for (BlueLockPubCallBack resultCallBackIns : resultCallBackList) {
			if (resultCallBack == resultCallBackIns) {
				return;
			}
		}
		resultCallBackList.add(resultCallBack);
		}catch(Exception e){
			
		}
	}
	

	@Override
	public void removeResultCallBack(BlueLockPubCallBack resultCallBack) {
		try{
		BlueLockPubCallBack tempResultCallBack = null;
		for (BlueLockPubCallBack resultCallBackIns : resultCallBackList) {
			if (resultCallBackIns == resultCallBack) {
				tempResultCallBack = resultCallBackIns;
				break;
			}
		}
		if (tempResultCallBack != null) {
			resultCallBackList.remove(tempResultCallBack);
		}
		}catch(Exception e){
			
		}
	}

	
	/**
	 * Checks for null because the list exists only after init.
	 */
	private void clearResultCallBackList(){
		try{
		 if( resultCallBackList != null ){
			 resultCallBackList.clear();
		 }
		}catch(Exception e){
			
		}
	}

	/**
	 * Keeps at most one timeout pending. It cancels every earlier one, then posts msgWhat after
	 * 5000 ms, or after 8000 ms for a connect. Starting a new request therefore drops the previous
	 * request's timeout without reporting it.
	 */
	private void appendInterfaceCallTimeoutMsg(int msgWhat) {
		this.restoreInterfaceCallTimeoutMsg();
		int operateTimeOut = INTERFACE_CALL_TIME_OUT;
		if (MSG_WHAT_INTERFACE_CONNECT_CALL_TIME_OUT == msgWhat) {
			operateTimeOut = CONN_INTERFACE_CALL_TIME_OUT;
		}
		interfaceCallTimeOutHandler.sendEmptyMessageDelayed(
				msgWhat, operateTimeOut);
	}

	/**
	 * Cancels all timeout codes. onDataArrived and onDeviceConnStatus call it on any reply or
	 * state change, not only on the one that matches the pending request.
	 */
	private void restoreInterfaceCallTimeoutMsg() {
		this.interfaceCallTimeOutHandler
				.removeMessages(MSG_WHAT_INTERFACE_CONNECT_CALL_TIME_OUT);
		this.interfaceCallTimeOutHandler
				.removeMessages(MSG_WHAT_INTERFACE_DISCONN_CALL_TIME_OUT);
		this.interfaceCallTimeOutHandler
				.removeMessages(MSG_WHAT_INTERFACE_READVERINFO_CALL_TIME_OUT);
		this.interfaceCallTimeOutHandler
				.removeMessages(MSG_WHAT_INTERFACE_READDEVINFO_CALL_TIME_OUT);
		this.interfaceCallTimeOutHandler
				.removeMessages(MSG_WHAT_INTERFACE_READDEVCONFIG_CALL_TIME_OUT);
		this.interfaceCallTimeOutHandler
				.removeMessages(MSG_WHAT_INTERFACE_SETDEVCONFIG_CALL_TIME_OUT);
		this.interfaceCallTimeOutHandler
				.removeMessages(MSG_WHAT_INTERFACE_MODDEVPSW_CALL_TIME_OUT);
		this.interfaceCallTimeOutHandler
				.removeMessages(MSG_WHAT_INTERFACE_MODDEVNAME_CALL_TIME_OUT);
		this.interfaceCallTimeOutHandler
				.removeMessages(MSG_WHAT_INTERFACE_OPENDEV_CALL_TIME_OUT);
		this.interfaceCallTimeOutHandler
				.removeMessages(MSG_WHAT_INTERFACE_CLOSEDEV_CALL_TIME_OUT);
		this.interfaceCallTimeOutHandler
				.removeMessages(MSG_WHAT_INTERFACE_RESETDEV_CALL_TIME_OUT);
		this.interfaceCallTimeOutHandler
				.removeMessages(MSG_WHAT_INTERFACE_OPENDEVWITHUSERID_CALL_TIME_OUT);
		this.interfaceCallTimeOutHandler
				.removeMessages(MSG_WHAT_INTERFACE_OPENDEVEX_CALL_TIME_OUT);
		this.interfaceCallTimeOutHandler
				.removeMessages(MSG_WHAT_INTERFACE_CLOSEDEVWITHUSERID_CALL_TIME_OUT);
		this.interfaceCallTimeOutHandler
				.removeMessages(MSG_WHAT_INTERFACE_READ_PSWCARDKEY_CALL_TIME_OUT);
		this.interfaceCallTimeOutHandler
				.removeMessages(MSG_WHAT_INTERFACE_ADD_PSWCARDKEY_CALL_TIME_OUT);
		this.interfaceCallTimeOutHandler
				.removeMessages(MSG_WHAT_INTERFACE_DELETE_PSWCARDKEY_CALL_TIME_OUT);
		this.interfaceCallTimeOutHandler
				.removeMessages(MSG_WHAT_INTERFACE_READ_CLOCK_CALL_TIME_OUT);
		this.interfaceCallTimeOutHandler
				.removeMessages(MSG_WHAT_INTERFACE_SET_CLOCK_CALL_TIME_OUT);
		this.interfaceCallTimeOutHandler
				.removeMessages(MSG_WHAT_INTERFACE_OPEN_LOCK_WITH_USER_SIGN_TIME_OUT);
		this.interfaceCallTimeOutHandler
				.removeMessages(MSG_WHAT_CONF_WIFI_SSID_TIME_OUT);
		this.interfaceCallTimeOutHandler
				.removeMessages(MSG_WHAT_CONF_WIFI_PSW_TIME_OUT);
		this.interfaceCallTimeOutHandler
				.removeMessages(MSG_WHAT_CONF_SERVER_TIME_OUT);
	}

	
	
	@Override
	public void oneKeyOpenDevice(LEDevice leDevice,String deviceId,String devicePassword ) {
		
		switch(this.lockMode){
		case 1:
			try{
			// Mode 1 opens the lock the auto-open scanner found, with that lock's stored password.
			// The leDevice and password arguments matter only if selfCallBack does not exist yet.
			// With no scanned lock, every callback gets -9.
			LEDevice dev = this.autoOpenImp.getScannedLock();
			if( dev == null ){
				if( resultCallBack != null ){
					resultCallBack.openCloseDeviceCallBack( -9, 0 );
				}
				for( BlueLockPubCallBack back : this.resultCallBackList ){
					back.openCloseDeviceCallBack( -9 , 0 );
				}
				return ;
			}
			// The auto-open helper is set to operate mode 2 and scanning is stopped before the
			// connect begins.
			this.autoOpenImp.setOperateLockMode( 2 );
			this.stopScanDevice();
			Utils.debugMsg( null, 3,"*************************");
			if( this.selfCallBack == null ){
				this.selfCallBack = new LockCallBack( leDevice , devicePassword ,"","",SELF_KEY_OPEN_MODE);
			}
			this.selfCallBack.setLeDevice(dev);
			this.selfCallBack.setPsw(dev.getDevicePsw());
			this.selfCallBack.setOperateLockMethod(SELF_KEY_OPEN_MODE );
			// One-key mode must be set before connectDevice. If discovery is already done,
			// connectDevice calls servicefoundCallBack right away, and only in this mode does that
			// call reach selfCallBack.
			this.operateLockMode = ONE_KEY_OPERATE_MODE ;
			this.addResultCallBack(this.selfCallBack);
			this.connectDevice(dev);
			}catch(Exception e){
				
			}
			break;
		case 2:
			if( this.selfCallBack == null ){
				this.selfCallBack = new LockCallBack( leDevice , devicePassword ,"","",SELF_KEY_OPEN_MODE);
			}
			this.selfCallBack.setLeDevice(leDevice);
			this.selfCallBack.setPsw(devicePassword);
			this.selfCallBack.setOperateLockMethod(SELF_KEY_OPEN_MODE );
			this.operateLockMode = ONE_KEY_OPERATE_MODE ;
			this.addResultCallBack(this.selfCallBack);
			this.connectDevice(leDevice);
			break; 
		// Mode 3 hands off to the step helper and ignores every argument. If setLockMode(3) was
		// never called, the helper is null and nothing happens.
		case 3: 
			if( this.autoStepOpenImp != null ){
				this.autoStepOpenImp.autoOpenDev();
			}
			break;
		}
	}
	
	@Override
	public void oneKeyCloseDevice( LEDevice leDevice, String deviceId,String devicePassword ) {
		if( this.selfCallBack == null ){
			this.selfCallBack = new LockCallBack( leDevice , devicePassword,"","",CLOSE_DEVICE_NORMAL);
		}
		this.selfCallBack.setLeDevice(leDevice);
		this.selfCallBack.setPsw(devicePassword);
		this.selfCallBack.setOperateLockMethod(CLOSE_DEVICE_NORMAL);
		this.operateLockMode = ONE_KEY_OPERATE_MODE ;
		this.addResultCallBack(this.selfCallBack);
		this.connectDevice(leDevice);
	}

	@Override
	public void oneKeyOpenDeviceUserId(LEDevice leDevice, String deviceId,String devicePassword, String userId) {
		
		switch(this.lockMode){
		case 1:
			try{
			LEDevice dev = this.autoOpenImp.getScannedLock();
			if( dev == null ){
				if( resultCallBack != null ){
					resultCallBack.openCloseDeviceCallBack( -9, 0 );
				}
				for( BlueLockPubCallBack back : this.resultCallBackList ){
					back.openCloseDeviceCallBack( -9 , 0 );
				}
				return ;
			}
			this.autoOpenImp.setOperateLockMode( 2 );
			this.stopScanDevice();
			Utils.debugMsg( null, 3,"*************************");
			if( this.selfCallBack == null ){
				this.selfCallBack = new LockCallBack( leDevice ,devicePassword,"","",OPEN_DEVICE_USERID);
			}
			this.selfCallBack.setLeDevice(dev);
			this.selfCallBack.setPsw(dev.getDevicePsw());
			this.selfCallBack.setUserid( userId );
			this.selfCallBack.setOperateLockMethod(OPEN_DEVICE_USERID );
			this.operateLockMode = ONE_KEY_OPERATE_MODE ;
			this.addResultCallBack(this.selfCallBack);
			this.connectDevice(dev);
			}catch(Exception e){
				
			}
			break;
		case 2:
			if( this.selfCallBack == null ){
				this.selfCallBack = new LockCallBack( leDevice , devicePassword,userId,"",OPEN_DEVICE_USERID);
			}
			this.selfCallBack.setOperateLockMethod(OPEN_DEVICE_USERID );
			this.selfCallBack.setLeDevice(leDevice);
			this.selfCallBack.setPsw(devicePassword);
			this.selfCallBack.setUserid( userId );
			this.operateLockMode = ONE_KEY_OPERATE_MODE ;
			this.addResultCallBack(this.selfCallBack);
			this.connectDevice(leDevice);
			break; 
		}
	}
	
	@Override
	public void oneKeypenDeviceEx( LEDevice leDevice,  String deviceId,String devicePassword, String sign ){
		if( this.selfCallBack == null ){
			this.selfCallBack = new LockCallBack( leDevice , devicePassword,"",sign,OPEN_DEVICE_SIGN);
		}
		this.selfCallBack.setLeDevice(leDevice);
		this.selfCallBack.setSign(sign);
		this.selfCallBack.setPsw(devicePassword);
		this.selfCallBack.setOperateLockMethod(OPEN_DEVICE_SIGN );
		this.operateLockMode = ONE_KEY_OPERATE_MODE ;
		this.addResultCallBack(this.selfCallBack);
		this.connectDevice(leDevice);
	}

	@Override
	public void OneKeyReadDeviceInfo( LEDevice leDevice , String password , boolean isSyncLock ){
		if( this.selfCallBack == null ){
			this.selfCallBack = new LockCallBack( leDevice ,password , READ_LOCK_INFO );
		}
		this.selfCallBack.setLeDevice(leDevice);
		this.selfCallBack.setOperateLockMethod(READ_LOCK_INFO );
		this.selfCallBack.setPsw(password);
		this.selfCallBack.setSyncLock(isSyncLock);
		this.operateLockMode = ONE_KEY_OPERATE_MODE ;
		this.addResultCallBack(this.selfCallBack);
		this.connectDevice(leDevice);
	}
	
	@Override
	public void OneKeyAddPaswdAndCardKey( LEDevice leDevice, String deviceId,String devicePassword,
	 int passwordCard,String userId,String keyInfo,int activeYear,int activeMonth,int activeDay ){
			if( this.selfCallBack == null ){
				this.selfCallBack = new LockCallBack( leDevice , devicePassword,userId,"",ADD_CARD_PSW_APP_KEY);
			}
			this.selfCallBack.setLeDevice(leDevice);
			this.selfCallBack.setPsw(devicePassword);
			this.selfCallBack.setPasswordCard(passwordCard);
			this.selfCallBack.setUserid(userId);
			this.selfCallBack.setKeyInfo(keyInfo);
			this.selfCallBack.setActiveYear( activeYear );
			this.selfCallBack.setActiveMonth( activeMonth );
			this.selfCallBack.setActiveDay( activeDay );
			this.selfCallBack.setOperateLockMethod(ADD_CARD_PSW_APP_KEY );
			this.operateLockMode = ONE_KEY_OPERATE_MODE ;
			this.addResultCallBack(this.selfCallBack);
			this.connectDevice(leDevice);
	}
	
	
	@Override
	public void OneKeyDeletePaswdAndCardKey( LEDevice leDevice , String deviceId ,String devicePassword,int passwordCard,String userId ){
		if( this.selfCallBack == null ){
			this.selfCallBack = new LockCallBack( leDevice , devicePassword,userId,"",DEL_CARD_PSW_APP_KEY);
		}
		this.selfCallBack.setLeDevice(leDevice);
		this.selfCallBack.setPsw(devicePassword);
		this.selfCallBack.setUserid(userId);
		this.selfCallBack.setDeviceKeyType(passwordCard);
		this.selfCallBack.setOperateLockMethod(DEL_CARD_PSW_APP_KEY );
		this.operateLockMode = ONE_KEY_OPERATE_MODE ;
		this.addResultCallBack(this.selfCallBack);
		this.connectDevice(leDevice);
	}
	
	@Override
	public void OneKeyReadPaswdAndCardKey( LEDevice leDevice , String deviceId ,String devicePassword, String userId ){
		if( this.selfCallBack == null ){
			this.selfCallBack = new LockCallBack( leDevice , devicePassword,userId,"",READ_CARD_PSW_APP_KEY);
		}
		this.selfCallBack.setLeDevice(leDevice);
		this.selfCallBack.setPsw(devicePassword);
		this.selfCallBack.setUserid(userId);
		this.selfCallBack.setOperateLockMethod(READ_CARD_PSW_APP_KEY );
		this.operateLockMode = ONE_KEY_OPERATE_MODE ;
		this.addResultCallBack(this.selfCallBack);
		this.connectDevice(leDevice);
	}
	
	@Override
	public void OneKeysetDeviceConfig( LEDevice leDevice, String deviceId, String devicePassword,int autoClose ){
		if( this.selfCallBack == null ){
			this.selfCallBack = new LockCallBack( leDevice , devicePassword,"","",SET_DEV_CONFIG);
		}
		this.selfCallBack.setLeDevice(leDevice);
		this.selfCallBack.setPsw(devicePassword);
		this.selfCallBack.setNewAutoTime(autoClose);
		this.selfCallBack.setOpenTime( -1 );
		this.selfCallBack.setEnable1( -1 );
		this.selfCallBack.setEnable2( -1 );
		this.selfCallBack.setOperateLockMethod( SET_DEV_CONFIG );
		this.operateLockMode = ONE_KEY_OPERATE_MODE ;
		this.addResultCallBack(this.selfCallBack);
		this.connectDevice(leDevice);
	}
	
	@Override
	public void OneKeyChangeDevPsw( LEDevice leDevice , String deviceId , String devicePassword , String deviceNewPassword ){
		if( this.selfCallBack == null ){
			this.selfCallBack = new LockCallBack( leDevice , devicePassword,"","",CHANGE_DEV_PSW);
		}
		this.selfCallBack.setLeDevice(leDevice);
		this.selfCallBack.setPsw( devicePassword );
		this.selfCallBack.setNewPsw( deviceNewPassword );
		this.selfCallBack.setOperateLockMethod( CHANGE_DEV_PSW );
		this.operateLockMode = ONE_KEY_OPERATE_MODE ;
		this.addResultCallBack(this.selfCallBack);
		this.connectDevice(leDevice);
	}
	
	@Override
	public void OneKeyChangeDevName( LEDevice leDevice , String deviceId , String devicePassword , String deviceNewName ){
		if( this.selfCallBack == null ){
			this.selfCallBack = new LockCallBack( leDevice , devicePassword,"","",CHANGE_DEV_NAME );
		}
		this.selfCallBack.setLeDevice(leDevice);
		this.selfCallBack.setPsw( devicePassword );
		this.selfCallBack.setDeviceNewName( deviceNewName );
		this.selfCallBack.setOperateLockMethod( CHANGE_DEV_NAME );
		this.operateLockMode = ONE_KEY_OPERATE_MODE ;
		this.addResultCallBack(this.selfCallBack);
		this.connectDevice(leDevice);
	}
	

	@Override
	public void readClock(LEDevice leDevice, String deviceId,
			String devicePassword) {
		this.appendInterfaceCallTimeoutMsg(MSG_WHAT_INTERFACE_READ_CLOCK_CALL_TIME_OUT);
		BluetoothBoardService service = this.bluetoothBoardService;
		int result = -1;
		int year = 0;
		int month = 0;
		int day = 0;
		int hour = 0;
		int minute = 0;
		int second = 0;
		 if (service == null) {
				if (resultCallBack != null) {
					resultCallBack.readClockCallBack(result, year, month, day,
							hour, minute, second);
				}
			} else {
				if (BluetoothProfile.STATE_CONNECTED == service
						.getConnectionState(leDevice)) {
					String cmdData = Utils.buildReadClock(
							leDevice.getDeviceId(), devicePassword);
					service.sendCMD(cmdData);
				} else {
					result = -2;
					if (resultCallBack != null) {
						resultCallBack.readClockCallBack(result, year, month,
								day, hour, minute, second);
					}
				}
			}
	}

	@Override
	public void setClock(LEDevice leDevice, String deviceId,
			String devicePassword, int year, int month, int day, int hour,
			int minute, int second) {
		this.appendInterfaceCallTimeoutMsg(MSG_WHAT_INTERFACE_SET_CLOCK_CALL_TIME_OUT);
		BluetoothBoardService service = this.bluetoothBoardService;
		try{
		 if (service == null) {
				if (resultCallBack != null) {
					resultCallBack.setClockCallBack(-2);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.setClockCallBack(-2);
				}
			} else {
				if (BluetoothProfile.STATE_CONNECTED == service
						.getConnectionState(leDevice)) {
					if( year > 2000 ){
						year = year - 2000;
					}
					String cmdData = Utils.buildSetClock(deviceId, devicePassword, year, month, day, hour, minute, second);
					service.sendCMD(cmdData);
				} else {
					int result = -2;
					if (resultCallBack != null) {
						resultCallBack.setClockCallBack(result);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.setClockCallBack(result);
					}
				}
			}
		 }catch(Exception e){
			 
		 }
	}

	@Override
	public void addPaswdAndCardKey(LEDevice leDevice, String deviceId,
			String devicePassword, int passwordCard, String userId,
			String keyInfo, int activeYear, int activeMonth, int activeDay) {
		this.appendInterfaceCallTimeoutMsg(MSG_WHAT_INTERFACE_ADD_PSWCARDKEY_CALL_TIME_OUT);
		BluetoothBoardService service = this.bluetoothBoardService;
		int result = -1;
		try{
		if (service == null) {
			if (resultCallBack != null) {
				resultCallBack.addPaswdAndCardKeyCallBack(result);
			}

			for (BlueLockPubCallBack callBack : resultCallBackList) {
				callBack.addPaswdAndCardKeyCallBack(result);
			}
		} else {
			if (BluetoothProfile.STATE_CONNECTED == service
					.getConnectionState(leDevice)) {
				String cmdData = Utils.buildAddPaswdAndCardKey(deviceId,
						devicePassword, passwordCard, userId, keyInfo,
						activeYear, activeMonth, activeDay);
				 Utils.debugMsg( null, 3,"passwordCard: " + passwordCard + " userId:"+ userId + " activeYear: "+ activeYear + " activeMonth: "+ activeMonth + " activeDay: " + activeDay);
				service.sendCMD(cmdData);
			} else {
				result = -2;
				if (resultCallBack != null) {
					resultCallBack.addPaswdAndCardKeyCallBack(result);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.addPaswdAndCardKeyCallBack(result);
				}
			}
		}
		}catch(Exception e){
			
		}
	}

	@Override
	public void deletePaswdAndCardKey(LEDevice leDevice, String deviceId,
			String devicePassword, int passwordCard, String userId) {
		this.appendInterfaceCallTimeoutMsg(MSG_WHAT_INTERFACE_DELETE_PSWCARDKEY_CALL_TIME_OUT);
		BluetoothBoardService service = this.bluetoothBoardService;
		int result = -1;
		try{
		 if (service == null) {
				if (resultCallBack != null) {
					resultCallBack.deletePaswdAndCardKeyCallBack(result);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.deletePaswdAndCardKeyCallBack(result);
				}
			} else {
				if (BluetoothProfile.STATE_CONNECTED == service
						.getConnectionState(leDevice)) {
					String cmdData = Utils.builddeletePaswdAndCardKey(deviceId,
							devicePassword, passwordCard, userId);
					service.sendCMD(cmdData);
				} else {
					result = -2;
					if (resultCallBack != null) {
						resultCallBack.deletePaswdAndCardKeyCallBack(result);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.deletePaswdAndCardKeyCallBack(result);
					}
				}
			}
		 }catch(Exception e){
			 
		 }
	}


	@Override
	public void readPaswdAndCardKey(LEDevice leDevice, String deviceId,
			String devicePassword, int keyIndex) {
		this.appendInterfaceCallTimeoutMsg(MSG_WHAT_INTERFACE_READ_PSWCARDKEY_CALL_TIME_OUT);
		BluetoothBoardService service = this.bluetoothBoardService;
		int result = -1;
		try{
		 if (service == null) {
				if (resultCallBack != null) {
					resultCallBack.readPaswdAndCardKeyCallBack(result, 0, 0, "",
							0);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.readPaswdAndCardKeyCallBack(result, 0, 0, "", 0);
				}
			} else {
				if (BluetoothProfile.STATE_CONNECTED == service
						.getConnectionState(leDevice)) {
					String cmdData = Utils
							.buildReadPaswdAndCardKey(deviceId,
									devicePassword, keyIndex);
					service.sendCMD(cmdData);
				} else {
					result = -2;
					if (resultCallBack != null) {
						resultCallBack.readPaswdAndCardKeyCallBack(result, 0, 0,
								"", 0);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.readPaswdAndCardKeyCallBack(result, 0, 0, "",
								0);
					}
				}
			}
		 }catch(Exception e){
			 
		 }
	}
	
	@Override
	public String getBleSerial() {
		return mBluetoothAdapter.getAddress().replace(":", "");
	}
	
	@Override
	public void openLockWithUserSign(LEDevice leDevice , String sign, int operateType){
		this.appendInterfaceCallTimeoutMsg(MSG_WHAT_INTERFACE_OPEN_LOCK_WITH_USER_SIGN_TIME_OUT);
		BluetoothBoardService service = this.bluetoothBoardService;
		int result = -1;
		int battery = 0;
		try{
		 if (service == null || service.isServiceFound() == false) {
				if (resultCallBack != null) {
					resultCallBack.openCloseDeviceCallBack(result, battery);
				}
				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.openCloseDeviceCallBack(result, battery);
				}
				return ;
			} else {
				if (BluetoothProfile.STATE_CONNECTED == service
						.getConnectionState(leDevice)) {
					String cmdData = Utils.buildOpenCloseDevice(	sign, operateType );
					service.sendCMD(cmdData);
				} else {
					result = -2;
					if (resultCallBack != null) {
						resultCallBack.openCloseDeviceCallBack(result, battery);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.openCloseDeviceCallBack(result, battery);
					}
				}
			}
		 }catch(Exception e){
			 
		 }
	}
	
	
	@Override
	public void oneKeyopenLockWithUserSign( LEDevice leDevice, String  sign , int operateType ){
		if( this.selfCallBack == null ){
			this.selfCallBack = new LockCallBack( leDevice , "","",sign,OPEN_DEVICE_WITH_USER_SIGN);
		}
		this.selfCallBack.setLeDevice(leDevice);
		this.selfCallBack.setPsw( leDevice.getDevicePsw());
		this.selfCallBack.setSign(sign);
		this.selfCallBack.setOperateType(operateType);
		this.selfCallBack.setOperateLockMethod(OPEN_DEVICE_WITH_USER_SIGN );
		this.operateLockMode = ONE_KEY_OPERATE_MODE ;
		this.addResultCallBack(this.selfCallBack);
		this.connectDevice(leDevice);
	}
		
	@Override
	public void configWifiSSID(LEDevice leDevice,String deviceId ,String devicePassword ,String ssid) {
		this.appendInterfaceCallTimeoutMsg(MSG_WHAT_CONF_WIFI_SSID_TIME_OUT);
		BluetoothBoardService service = this.bluetoothBoardService;
		try{
		 if (service == null || service.isServiceFound() == false) {
				if (resultCallBack != null) {
					resultCallBack.configWifiCallBack(-1);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.configWifiCallBack(-1);
				}
			} else {
				if (BluetoothProfile.STATE_CONNECTED == service
						.getConnectionState(leDevice)) {
					String cmdData = Utils.buildConfigWifiSSID(deviceId, devicePassword, ssid);
					service.sendCMD(cmdData);
				} else {
					int result = -2;
					if (resultCallBack != null) {
						resultCallBack.configWifiCallBack(result);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.configWifiCallBack(result);
					}
				}
			}
		 }catch(Exception e){
			 
		 }
	}

	@Override
	public void configWifiPassword(LEDevice leDevice,String deviceId ,String devicePassword ,String password) {
		this.appendInterfaceCallTimeoutMsg(MSG_WHAT_CONF_WIFI_PSW_TIME_OUT);
		BluetoothBoardService service = this.bluetoothBoardService;
		int result = -1;
		try{
		 if (service == null) {
				if (resultCallBack != null) {
					resultCallBack.configWifiCallBack(result);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.configWifiCallBack(result);
				}
			} else {
				if (BluetoothProfile.STATE_CONNECTED == service
						.getConnectionState(leDevice)) {
					String cmdData = Utils.buildConfigWifiPassword(deviceId, devicePassword, password);
					service.sendCMD(cmdData);
				} else {
					result = -2;
					if (resultCallBack != null) {
						resultCallBack.configWifiCallBack(result);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.configWifiCallBack(result);
					}
				}
			}
		 }catch(Exception e){
			 
		 }
	}

	
	@Override
	public void configServer(LEDevice leDevice,String deviceId ,String devicePassword,int port,int ip1,int ip2,int ip3,int ip4,String domain ) {
		this.appendInterfaceCallTimeoutMsg(MSG_WHAT_CONF_SERVER_TIME_OUT);
		BluetoothBoardService service = this.bluetoothBoardService;
		int result = -1;
		try{
		 if (service == null) {
				if (resultCallBack != null) {
					resultCallBack.configServerCallBack(result);
				}

				for (BlueLockPubCallBack callBack : resultCallBackList) {
					callBack.configServerCallBack(result);
				}
			} else {
				// Each address octet is formatted with Utils.Int2HexStr at width 2, and the four
				// are joined in order from ip1 to ip4. The port and domain go into the builder as
				// given.
				String ipHex = Utils.Int2HexStr(ip1, 2) + Utils.Int2HexStr(ip2, 2) + Utils.Int2HexStr(ip3, 2) + Utils.Int2HexStr(ip4, 2);
				if (BluetoothProfile.STATE_CONNECTED == service
						.getConnectionState(leDevice)) {
					String cmdData = Utils.buildConfigServe(deviceId, devicePassword, ipHex, port, domain);
					service.sendCMD(cmdData);
				} else {
					result = -2;
					if (resultCallBack != null) {
						resultCallBack.configServerCallBack(result);
					}

					for (BlueLockPubCallBack callBack : resultCallBackList) {
						callBack.configServerCallBack(result);
					}
				}
			}
		 }catch(Exception e){
			 
		 }
	}
	

	@Override
	public void OneKeyDisconnectDevice(LEDevice leDevice) {
		if( this.selfCallBack == null ){
			this.selfCallBack = new LockCallBack( leDevice , "","","",DISCONN_DEVICE);
		}
		this.selfCallBack.setLeDevice(leDevice);
		this.selfCallBack.setOperateLockMethod(DISCONN_DEVICE);
		this.operateLockMode = ONE_KEY_OPERATE_MODE ;
		this.addResultCallBack(this.selfCallBack);
		this.disconnectDevice(leDevice);
	}

	@Override
	public String generateVisitPassword(String deviceId, String devicePassword,
			int activeTime) {
		if( activeTime < 15 ){
			activeTime = 15;
		}else if( activeTime > 24 * 60 ){
			activeTime = 24 * 60;
		}
		return Utils.buildGenerateCustomCode(deviceId,devicePassword,activeTime);
	}
	
	
	/**
	 * Reports an open result from outside the normal reply path, to resultCallBack and then to
	 * each listener, and swallows any exception.
	 */
	public void callOpenDeviceResultCallBack( int result,int battery ){
		try{
			if (resultCallBack != null) {
				resultCallBack.openCloseDeviceCallBack(result, battery);
			}
			for( BlueLockPubCallBack callBack : this.resultCallBackList ){
				callBack.openCloseDeviceCallBack(result, battery);
			}
		}catch(Exception e){
		}
	}

	/**
	 * Same setup as the mode 2 path of oneKeyOpenDevice, but uses the given password and stores no
	 * deviceId.
	 */
	public void openLockCalledByAutoStepOpen( LEDevice leDevice , String deviceId,String devicePsw ){
		try{
		if( this.selfCallBack == null ){
			this.selfCallBack = new LockCallBack( leDevice , devicePsw,"","",SELF_KEY_OPEN_MODE);
		}
		selfCallBack.setLeDevice(leDevice);
		selfCallBack.setPsw(devicePsw);
		selfCallBack.setOperateLockMethod(SELF_KEY_OPEN_MODE );
		this.operateLockMode = ONE_KEY_OPERATE_MODE ;
		addResultCallBack( this.selfCallBack);
		this.connectDevice(leDevice);
		}catch(Exception e){
		}
	}
	
	
	/**
	 * Routes the five actions in intentFilters. Scan and bond broadcasts are ignored. connDevice
	 * parses dataArg1 as a connection state. serviceAction goes to dowithServiceFound. Anything
	 * else, which by the filter means dataArrive, goes to onDataArrived with its dataType.
	 */
	class LockMsgReceiver extends MsgBroadCastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			try{
			String action = intent.getAction();
			if (action.equals("scanDevice") || action.equals("bondDevice")) {
			} else if (action.equals("connDevice")) {
				Bundle description = intent.getExtras();
				String data = description.getString("dataArg1");
				BlueLockPub.this.onDeviceConnStatus(Integer.parseInt(data));
			} else if( action.equals("serviceAction") ){
				Bundle description = intent.getExtras();
				String dataType = description.getString("dataType");
				String data = description.getString("dataArg1");
				BlueLockPub.this.dowithServiceFound( dataType , data );
			} else {
				Bundle description = intent.getExtras();
				String dataType = description.getString("dataType");
				String data = description.getString("dataArg1");
				BlueLockPub.this.onDataArrived(dataType, data);
			}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	

	/**
	 * Holds the device to connect once the binding to BluetoothBoardService completes.
	 */
	private class ServiceConn implements ServiceConnection {
		private final String TAG = "ServiceConn";
		private LEDevice leDevice;

		public ServiceConn(final Context context, LEDevice leDevice) {
			this.leDevice = leDevice;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to the service's LocalBinder, which works because the service
			// runs in this process.
			BlueLockPub.this.bluetoothBoardService = ((BluetoothBoardService.LocalBinder) service).getService();
			// A failed initialize is only logged, and the connect below is still tried.
			if (!BlueLockPub.this.bluetoothBoardService.initialize()) {
				Log.e(TAG, "Unable to initialize Bluetooth");
			}
			if( leDevice == null || leDevice.getDeviceAddr() == null || leDevice.getDeviceAddr().isEmpty() ){
				return;
			}
			BlueLockPub.this.bluetoothBoardService.connect(leDevice.getDeviceAddr());   
			// Posted on mScanDeviceHandler with a 1 ms delay, so the bondDevice broadcast goes out
			// from that looper after this callback returns.
			BlueLockPub.this.mScanDeviceHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					BlueLockPub.this.sendBroadCast("bondDevice",
							"DEVICE_BONDED_STATE",
							ServiceConn.this.leDevice.getDeviceAddr());
				}
			}, 1 );
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clears the reference, so request methods report -1 until connectDevice binds again.
			if (BlueLockPub.this.bluetoothBoardService != null) {
				BlueLockPub.this.bluetoothBoardService.disconnect(); 
			}
			BlueLockPub.this.bluetoothBoardService = null;
		}
	}

	/**
	 * Listener that drives the one-key flows. servicefoundCallBack sends the command chosen by
	 * operateLockMethod, each reply callback either sends the next step or disconnects, and
	 * disconnectDeviceCallBack unregisters it and leaves one-key mode. Callbacks the flows do not
	 * need are left empty.
	 */
	class LockCallBack implements BlueLockPubCallBack {
		private LEDevice leDevice;
		private int operateType;
		private String userid;
		private String sign;
		private String keyInfo;
		private int passwordCard;
		private int operateLockMethod;
		private int activeYear;
		private int activeMonth;
		private int activeDay;
		private String psw;
		private String newPsw;
		
		private String deviceNewName;
		
	
		private int newAutoTime;
		private int keyIndex; 
		private int keyCount;
		private int deviceKeyType;
		private boolean isSyncLock;
		
		public void setSyncLock(boolean isSyncLock) {
			this.isSyncLock = isSyncLock;
		}
		
		/**
		 * Used by OneKeyReadDeviceInfo, which has no user id or sign to store.
		 */
		public LockCallBack(LEDevice ledevice, String psw,int openLockMethod) {
			leDevice = ledevice;
			this.psw = psw;
			operateLockMethod = openLockMethod;
			initData();
		}
		
		public LockCallBack(LEDevice ledevice, String psw, String userid,
				String sign,int openLockMethod ) {
			leDevice = ledevice;
			this.psw = psw;
			this.userid = userid;
			this.sign = sign;
			operateLockMethod = openLockMethod;
			initData();
		}

		/**
		 * Both key counters start at 0 for each new LockCallBack.
		 */
		private void initData() {
			keyIndex = 0 ;
			keyCount = 0;
		}

		@Override
		public void onBleInit(int result) {
		}

		@Override
		public void scanDeviceCallBack(LEDevice ledevice, int result, int rssi) {
		}

		@Override
		public void scanDeviceEndCallBack(int result) {
		}

		@Override
		public void connectDeviceCallBack(int result, int status) {
		}

		@Override
		public void connectingDeviceCallBack(int result) {
		}

		@Override
		public void disconnectDeviceCallBack(int result, int status) {
			BlueLockPub.this.removeResultCallBack( BlueLockPub.this.selfCallBack);
			BlueLockPub.this.operateLockMode = SELF_KEY_OPEN_MODE ;
		}

		@Override
		public void servicefoundCallBack(int result, int status) {
			if( 0 == result ){
				if( 1 == status ){
					switch( this.operateLockMethod ){
					case SELF_KEY_OPEN_MODE:
						BlueLockPub.this.openDevice(this.leDevice,leDevice.getDeviceId(),psw);
						break;
					case OPEN_DEVICE_USERID:
						BlueLockPub.this.openDeviceUserId(this.leDevice,leDevice.getDeviceId(),psw,userid);
						break;
					case OPEN_DEVICE_SIGN:
						BlueLockPub.this.openDeviceExt(leDevice, userid, this.sign);
						break;
					case READ_LOCK_INFO:
						// Reset so the sync flow in readDeviceInfoCallBack starts reading keys at
						// index 1.
						this.keyIndex = 0;
						BlueLockPub.this.readDeviceInfo(leDevice, psw);
						break;
					case ADD_CARD_PSW_APP_KEY:
						BlueLockPub.this.addPaswdAndCardKey(leDevice, leDevice.getDeviceId(), psw, this.passwordCard, userid, keyInfo, activeYear, activeMonth, activeDay);
						break;
					case READ_CARD_PSW_APP_KEY:
						// The read starts at index 1. keyIndex is then replaced by the index each
						// reply reports.
						this.keyIndex = 1;
						BlueLockPub.this.readPaswdAndCardKey(leDevice, leDevice.getDeviceId(), psw, keyIndex);
						break;
					case DEL_CARD_PSW_APP_KEY:
						BlueLockPub.this.deletePaswdAndCardKey(leDevice, leDevice.getDeviceId(), psw, this.deviceKeyType, userid);
						break;
					case CHANGE_DEV_PSW:
						BlueLockPub.this.modifyDevicePassword(leDevice, leDevice.getDeviceId(), psw, newPsw);
						break;
					case CHANGE_DEV_NAME:
						BlueLockPub.this.modifyDeviceName(leDevice, leDevice.getDeviceId(), psw, this.deviceNewName);
						break;
					case OPEN_DEVICE_WITH_USER_SIGN:
						BlueLockPub.this.openLockWithUserSign(leDevice, this.sign, this.operateType );
						break;
					case SET_DEV_CONFIG:
						// A config change reads first. readDeviceConfigCallBack performs the
						// write.
						BlueLockPub.this.readDeviceConfig(leDevice, leDevice.getDeviceId(), psw);
						break;
					case CLOSE_DEVICE_NORMAL:
						BlueLockPub.this.closeDevice(leDevice,leDevice.getDeviceId(), psw);
						break;
					default:
						break;
					}
				}
			}
		}

		@Override
		public void readDeviceInfoCallBack(int result, String deviceId,
				int power) {
			if( this.isSyncLock == false ){
				BlueLockPub.this.disconnectDevice(leDevice);
			}else{		
				BluetoothBoardService service =BlueLockPub.this.bluetoothBoardService;
				if ( service == null || BluetoothProfile.STATE_CONNECTED != service.getConnectionState(leDevice)) {
					return ;
				}
				
				Calendar calendar = Calendar.getInstance();
				// The year goes out as an offset from 2000, and Calendar's zero-based month is
				// shifted to 1 to 12. The command uses the deviceId the lock reported.
				String cmd = Utils.buildSetClock(deviceId, psw,calendar.get(Calendar.YEAR) - 2000,calendar.get(Calendar.MONTH) + 1,calendar.get(Calendar.DATE),calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),calendar.get(Calendar.SECOND));
				service.sendCMD(cmd);
				
				// The clock command and the key read go out back to back without waiting for the
				// clock reply. That reply reaches setClockCallBack, which keeps the link open
				// while isSyncLock is set.
				BlueLockPub.this.readPaswdAndCardKey( leDevice, leDevice.getDeviceId(), psw, this.keyIndex + 1);
			}
		}

	
		/**
		 * Values copied from the read reply so the write keeps the lock's other settings. autoTime
		 * is stored, but the write sends newAutoTime.
		 */
		private int enable1;
		private int enable2;
		private int openTime;
		private int autoTime;

		@Override
		public void readDeviceConfigCallBack(int result, int autoTime,int openTime, int enable1, int enable2) {
			if( result == 0 ){
				this.openTime = openTime;
				this.enable1 = enable1;
				this.enable2 = enable2;
				this.autoTime = autoTime;
				BlueLockPub.this.setDeviceConfig( leDevice,leDevice.getDeviceId(),psw, this.newAutoTime, this.openTime, this.enable1,this.enable2 );
			}else{
				BlueLockPub.this.disconnectDevice(leDevice);
			}
		}

		@Override
		public void setDeviceConfigCallBack(int result) {
			BlueLockPub.this.disconnectDevice(leDevice);
		}

		@Override
		public void readVerInfoCallBack(int result, String hardversion,
				String softversion, int flag) {
		}

		
		@Override
		public void modifyDevicePasswordCallBack(int result) {
			BlueLockPub.this.disconnectDevice(leDevice);
		}

		@Override
		public void modifyDeviceNamCallBack(int result) {
			BlueLockPub.this.disconnectDevice(leDevice);
		}

		@Override
		public void readInputStatusCallBack(int result, int switchStatus) {
		}

		@Override
		public void openCloseDeviceCallBack(int result, int battery) {
			if( 2 != Integer.parseInt( leDevice.getDeviceType() ) ){
				BlueLockPub.this.disconnectDevice(leDevice);
			}
		}

		@Override
		public void resetDeviceCallBack(int result) {
		}

		@Override
		public void registeDeviceCallBack(int result) {
		}

		@Override
		public void readPaswdAndCardKeyCallBack(int result, int totalKey,
				int currentKey, String userId, int keyStatus) {
		
			// A zero total ends the flow at once. The read timeout and the local failure paths
			// also report a zero total.
			if( totalKey == 0 ){
				BlueLockPub.this.disconnectDevice(leDevice);
			}else{
			
				keyIndex = currentKey;
				keyCount = totalKey;
				if( this.keyIndex >= this.keyCount ){
					BlueLockPub.this.disconnectDevice(leDevice);
					return ;
				}
				BluetoothBoardService service =BlueLockPub.this.bluetoothBoardService;
				// If the link is gone the loop just stops, and the disconnected broadcast then
				// removes this listener.
				if ( service == null || BluetoothProfile.STATE_CONNECTED != service.getConnectionState(leDevice)) {
					return ;
				}
				BlueLockPub.this.readPaswdAndCardKey( leDevice, leDevice.getDeviceId(), psw, this.keyIndex + 1);
			}
		}

		@Override
		public void addPaswdAndCardKeyCallBack(int result) {
			BlueLockPub.this.disconnectDevice(leDevice);
		}

		@Override
		public void deletePaswdAndCardKeyCallBack(int result) {
			BlueLockPub.this.disconnectDevice(leDevice);
		}

		@Override
		public void readClockCallBack(int result, int year, int month, int day,
				int hour, int minute, int second) {
		}

		@Override
		public void setClockCallBack(int result) {
			if( this.isSyncLock == false ){
				BlueLockPub.this.disconnectDevice(leDevice);
			}
		}

		@Override
		public void configWifiCallBack(int result) {
		}

		@Override
		public void configServerCallBack(int result) {
		}
		

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public void setDeviceKeyType(int deviceKeyType) {
			this.deviceKeyType = deviceKeyType;
		}
		
		public void setSign(String sign) {
			this.sign = sign;
		}

		public void setOperateType(int operateType) {
			this.operateType = operateType;
		}
		
		public void setPasswordCard(int passwordCard) {
			this.passwordCard = passwordCard;
		}

		public void setKeyInfo(String keyInfo) {
			this.keyInfo = keyInfo;
		}

		public void setActiveYear(int activeYear) {
			this.activeYear = activeYear;
		}

		public void setActiveMonth(int activeMonth) {
			this.activeMonth = activeMonth;
		}

		public void setActiveDay(int activeDay) {
			this.activeDay = activeDay;
		}

		public void setLeDevice(LEDevice leDevice) {
			this.leDevice = leDevice;
		}

		public void setOperateLockMethod(int operateLockMethod) {
			this.operateLockMethod = operateLockMethod;
		}

		public void setPsw(String psw) {
			this.psw = psw;
		}

		public void setAutoTime(int autoTime) {
			this.autoTime = autoTime;
		}

		public void setOpenTime(int openTime) {
			this.openTime = openTime;
		}

		public void setEnable1(int enable1) {
			this.enable1 = enable1;
		}

		public void setNewAutoTime(int newAutoTime) {
			this.newAutoTime = newAutoTime;
		}

		public void setEnable2(int enable2) {
			this.enable2 = enable2;
		}

		public void setNewPsw(String newPsw) {
			this.newPsw = newPsw;
		}

		public void setDeviceNewName(String deviceNewName) {
			this.deviceNewName = deviceNewName;
		}

		

		public void defaultDeviceCallBack( int result ){
			
		}
		

	}

	@Override
	public void defaultDevice(LEDevice leDevice) {
		BluetoothBoardService service =BlueLockPub.this.bluetoothBoardService;
		String deviceId = "FFFFFFFF";
		if (service != null 
				&& BluetoothProfile.STATE_CONNECTED == service.getConnectionState(leDevice)) {
			String cmdData = Utils.buildDefaultDevice(deviceId);
			service.sendCMD(cmdData);
		}
	}

}
