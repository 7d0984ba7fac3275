package com.dh.bluelock.imp;

import android.content.Context;

import com.dh.bluelock.callback.BlueLockPubCallBack;
import com.dh.bluelock.object.LEDevice;

import java.util.List;

public interface BlueLockPubImp {

	/**
	 * 锁初始化，调用其他接口需先调用该接口方法<br>
	 * 初始化完成后，有回调 {@link BlueLockPubCallBack#onBleInit(int)}<br>
	 * 结果为零表示成功，其余情况不成功
	 * @param context 上下文对象
	 * @return 结果
	 */
	public int bleInit(Context context);
	
	
	/**
	 * 获取锁序列号，需要在初始化完bleInit(Context);再调用 
	 *
	 * @return 返回锁sdk序列号字符串，为空表示无效
	 * 
	 */
	public String getBleSerial();
	
	/**
	 * 设置回调对象<br>
	 * 实现接口{@link BlueLockPubCallBack},监听连接、开锁、关锁
	 * @param callback  回调接口BlueLockPubCallBack对象
	 */
	public void setResultCallBack(BlueLockPubCallBack callback);
	

	/**
	 * 扫描锁<br>
	 * {@link BlueLockPubCallBack#scanDeviceCallBack(LEDevice, int, int)} 
	 * 和{@link BlueLockPubCallBack#scanDeviceEndCallBack(int)}结合使用 
	 * @param timeout 毫秒
	 */
	public void scanDevice(int timeout);
	
	/**
	 * 停止扫描
	 */
	public void stopScanDevice();
	
	/**
	 * 连接锁
	 * @param dev  LEDevice连接锁前必须获取到LEDevice实例
	 */
	public void connectDevice(LEDevice dev);
	
	/**
	 * 断开锁连接
	 * @param dev LEDevice对象
	 */
	public void disconnectDevice(LEDevice dev);
	
	/**
	 * 获取锁的连接状态
	 * @param dev LEDevice对象
	 * @return 连接状态
	 */
	public int getDeviceStatus(LEDevice dev);
	
	/**
	 * 注册设备
	 * @param dev 设备信息
	 * @param devPsw 连接密码
	 * @param devAdminPsw 管理密码
	 * @param clientId 客户端ID
	 */
	public void registeDevice(LEDevice dev,
								String devPsw,
								String devAdminPsw,
								String clientId);
	
	/**
	 * @Description: 生成遥控密码,配合协议中的 AA 00 18/1C/19命令,app管理员设置遥控密码和遥控开关密码,需要调用该方法
	 * @param lockId 锁id,不要加密保存在app,使用的时候从蓝牙中获取
	 * @param adminPassword 管理员密码的密文
	 * @param keyFlag  获取遥控秘钥必传的参数
	 * @return result 遥控开关秘钥字符串
	*/
	public String generateVisitPassword(String adminPassword, String lockId, int keyFlag);
	
	public void openDevice(LEDevice dev,
            String devPsw,
            String devAdminPsw);
	
	/**
	 * 开锁前，通过userId查询该userIdSign是否有权限
	 * @param dev
	 * @param devPsw  锁的连接密码<br>
	 * 字符类型（A~Z a~z 0~9）
	 * 
	 * @param devAdminPsw<br>
	 * @param userId 用户ID<br>
	 */
	public void openDeviceUserId(LEDevice dev,
            String devPsw,
            String devAdminPsw,
            String userId);
	
	public void openLockWithUserSign(LEDevice dev,
			String userSign, int signType);

	/**
     * @Description: 设置锁的模式，有正常模式和扫码模式
     * @param llSet 判断蓝牙开发是否可用
     * @param setDevList  所有设备列表
     * @param mode 0x01-正常模式 0x02-扫码模式（扫码模式时，蓝牙不能连接锁，就算连接上也操作不了）
    */
    public void setLockMode(int llSet,List<LEDevice> setDevList,int mode);
	
    public void closeDevice(LEDevice dev, String mPasswordBak, String mAdminPasswordBak);
    
    public void closeDeviceUserId(LEDevice dev, String mPasswordBak, String mAdminPasswordBak, String userId);
    
    public void openDeviceExt(LEDevice dev, String mPasswordBak, String mAdminPasswordBak);
	
    /**
     * 设置锁回调接口,是否是锁扩展
     * @param callBack ：扩展对象<br>
     * 对象实现接口BlueLockPubCallBack
     */
	public void addResultCallBack(BlueLockPubCallBack callBack);
	
	/**
	 * 移除已添加的回调对象
	 * @param callBack 回调对象
	 */
	public void removeResultCallBack(BlueLockPubCallBack callBack);
	
	/**
	 * 设备端配置设备连接秘钥
	 * @param dev  LEDevice对象
	 * @param devPsw 旧设备密码<br> 
	 * 字符类型（A~Z a~z 0~9）
	 * @param devAdminPsw 旧管理员密码<br>
	 * 字符类型（数字 字符 字符串)
	 * @param newPsw 新设备密码
	 */
	public void modifyDevicePassword(LEDevice dev,String devPsw, String devAdminPsw,
											 String newPsw);
	
	/**
	 * 设置设备名
	 * @param dev
	 * @param devPsw
	 * @param devAdminPsw
	 * @param devName  设备名称<br>
	 * 字符类型(字符串A~Z a~z 中文)<br>
	 */
	public void modifyDeviceName(LEDevice dev,String devPsw, String devAdminPsw,
			                      String devName);	
	
	/**
	 * 获取电池电量
	 * @param dev 锁的LEDevice对象
	 * @param devPsw 连接密码<br>
	 * 字符类型【A~Z a~z 0~9】<br>
	 */
	public void readDeviceInfo(LEDevice dev,String devPsw);
	
	/**
	 * 获取锁的配置参数，自动关锁 和 常开
	 * @param dev
	 * @param devPsw
	 * @param devAdminPsw
	 */
	public void readDeviceConfig(LEDevice dev,String devPsw, String devAdminPsw);
	
	/**
	 * 读取锁的时间
	 * @param dev
	 * @param devPsw
	 * @param devAdminPsw
	 */
	public void readClock(LEDevice dev,String devPsw, String devAdminPsw);
	
	/**
	 * 设置锁的时间
	 * @param dev
	 * @param devPsw
	 * @param devAdminPsw
	 * @param year 年
	 * @param month 月
	 * @param day 日
	 * @param hour 时
	 * @param minute  分钟
	 * @param second 秒
	 */
	public void setClock(LEDevice dev,String devPsw, String devAdminPsw,
			   int year,int month, int day, int hour, int minute, int second);
	
	
	/**
	 * 重置门锁，释放管理员权限，释放空间
	 * 结果回调resetDeviceCallBack(int result)
	 * @param dev
	 * @param devPsw
	 * @param devAdminPsw
	 */
	public void resetDevice(LEDevice dev,
						   String devPsw, String devAdminPsw);
	
	/**
	 * 读取门锁输入状态
	 * @param dev
	 * @param devPsw
	 * @param devAdminPsw
	 */
	public void readInputStatus(LEDevice dev,
			   String devPsw, String devAdminPsw);
	
	/**
	 * RF卡 或 密码 用于开锁
	 * @param dev  LEDevice对象<br>
	 * @param devPsw 连接密码<br>
	 * 字符类型【A~Z a~z 0~9】<br>
	 * @param devAdminPsw 秘钥<br>
	 * 字符类型【数字 字符号 字符串】<br>
	 * @param keyType 设置开锁秘钥类型<br>
	 * 字段说明【1】  0x01 - 密码     0x02 - 卡 <br>
	 * @param keyValue  秘钥<br>
	 * 字段说明【4 - 20】字符串(数字、字符)  <br>
	 * @param validTime 有效时间
	 * @param reserving
	 * @param openTimes 开锁次数
	 * @param forceClose
	 */
	public void addPaswdAndCardKey(LEDevice dev,
			 String devPsw, String devAdminPsw,int keyType,String keyValue,
			 String validTime,int reserving,int openTimes,int forceClose);
	
	/**
	 * 读取密码
	 * @param dev
	 * @param devPsw
	 * @param devAdminPsw
	 * @param keyType 密码的类型
	 * 可以为0x01-PW密码 0x02-CD卡  也可以为0x00
	 * 都可读取锁中的密码
	 */
	public void readPaswdAndCardKey(LEDevice dev, 
			 String devPsw, String devAdminPsw,int keyType);
	
	/**
	 * 删除用户
     * @param dev
     * @param devPsw
     * @param devAdminPwd
     * @param keyType 密码的类型
     * @param keyValue<br>
     * 字段（3）值：0x00*表示删除某一个用户，0xFF表示删除所有用户<br>
     */
	public void deletePaswdAndCardKey(LEDevice dev,
		  String devPsw, String devAdminPwd,int keyType,String keyValue);
	
	/**
	 * 配置WIFI SSID
	 * @param dev
	 * @param devPsw
	 * @param devAdminPwd
	 * @param wifiSSID (wife名称<字母和数字>)
	 * 需要设置的wifi ssid ASCLL的可见字符
	 */
	public void configWifiSSID(LEDevice dev,
		 String devPsw, String devAdminPwd,String wifiSSID);
	
	/**
	 * 配置WIFI密码
	 * @param dev
	 * @param devPsw
	 * @param devAdminPwd
	 * @param passWWifi
	 */
	public void configWifiPassword(LEDevice dev,
		    String devPsw, String devAdminPwd,String passWWifi);
	
	/**
	 * 启动PNP后，调用该接口配置WIFI连接参数，PNP指PNP配对
	 * @param dev<br>
	 * @param devPsw
	 * @param devAdminPwd<br>
	 * @param flag1 后台类别<br>
	 * 4 - ismart 后台<br>
	 * @param flag2 工作模式<br>
	 * 0 -服务器模式；1 - 点对点模式<br>
	 * @param ip 服务器IP<br>
	 * 目标IP直接显示字符串<br>
	 * @param port 服务器端口<br>
	 * 目标端口直接显示字符串，形式为5601<br>
	 * @param time 非操作保护时间<br>
	 * 05 - 60，单位为分钟<br>
	 * @param flag3 工作模式<br>
	 * 0 - 服务器模式 1- 点对点模式<br>
	 */
	public void configServer(LEDevice dev,
			   String devPsw, String devAdminPwd,int flag1,int flag2
			   , int port,int time,int flag3,String ip);
	
	/**
	 * 设置锁自动关锁时长和常开开关
	 * @param dev
	 * @param devPsw
	 * @param devAdminPwd<br>
	 * @param autoTime 设置自动关门时间0x000A-0x00B4，字段单位为s<br>
	 * @param useValue
	 * @param enable1 常开开关，0 - 关闭 1- 开启<br>
	 * @param enable2 自动关锁开关，0 - 关闭 1- 开启<br>
	 */
	public void setDeviceConfig(LEDevice dev,
			 String devPsw, String devAdminPwd,int autoTime,
			 int useValue,int enable1,int enable2);
	
	public void readVerInfo(LEDevice dev);
}
