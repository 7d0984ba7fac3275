/*
 * Declares one-shot lock operations, each taking the target LEDevice. They cover adding, deleting
 * and reading keys, renaming, changing the password, config, reading device info, disconnecting,
 * reset and several ways to open or close. Most take both the device password and the admin
 * password. All methods return void, so no result shows in these signatures.
 */
package com.dh.bluelock.imp;

import com.dh.bluelock.object.LEDevice;

public interface OneKeyInterface {
	
	public void OneKeyAddPaswdAndCardKey(
			LEDevice dev, String devPsw,
			String devAdminPsw,int keyType,String keyValue,String validTime,
			int reserving,int openTimes,int forceClose);
	
	public void OneKeyDeletePaswdAndCardKey(
			LEDevice dev, String devPsw,
			String devAdminPsw,int keyType,String keyValue);
			
	public void OneKeyChangeDevName(
			LEDevice dev, String devPsw,
			String devAdminPwd,String name);
	
	public void OneKeyChangeDevPsw(
			LEDevice dev, String devPsw,
			String devAdminPwd,String newPsw);
	
	public void OneKeyDisconnectDevice(LEDevice dev);
	
	/**
	 * keyType is a String here, while the add and delete methods take it as an int.
	 */
	public void OneKeyReadPaswdAndCardKey(
			LEDevice dev, String devPsw,
			String devAdminPsw,String keyType);
	
	public void OneKeysetDeviceConfig(
			LEDevice dev, String devPsw,
			String devAdminPsw,int autoClose);
	
	public void OneKeyReadDeviceInfo(LEDevice dev, String devPsw,
			boolean isfirst);
	
	public void oneKeyOpenDevice(LEDevice dev,String devPsw,
			String devAdminPsw);

	public void oneKeyCloseDevice(LEDevice dev,
			String devPsw, String devAdminPsw);

	public void defaultDevice(LEDevice dev);

	public void oneKeyOpenDeviceUserId(LEDevice dev,
			String devPsw, String devAdminPsw, String userId);

	public void oneKeypenDeviceEx(LEDevice dev,
			String devPsw, String devAdminPsw, String extParam);

	/**
	 * Takes a userSign and signType in place of the device and admin passwords.
	 */
	public void oneKeyopenLockWithUserSign(LEDevice dev, String userSign, int signType);


}
