package com.dh.bluelock.callback;

/**
 * 服务数据接收回调
 */
public interface ServiceDataReadCallBack {

	/**
	 * 设备连接状态回调<br>
	 * 1.如果连接成功,返回0<br>
	 * 2.如果连接异常或主动断开,返回-1<br>
	 * 3.如果连接超时,返回-2<br>
	 * 4.如果未服务未启动,或不支持蓝牙的设备<br>
	 * 5.如果系统出现蓝牙异常,返回-2也是超时错误<br>
	 * @param deviceStatus
	 */
	public void onDeviceConnStatus(int deviceStatus);
	
	/**
	 * 数据回调，当收到设备的数据
	 * @param deviceAddr 设备地址
	 * @param strData 设备的数据
	 */
	public void onDataArrived(String deviceAddr, String strData);
}
