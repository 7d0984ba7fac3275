package com.dh.bluelock.callback;

import com.dh.bluelock.object.LEDevice;

public interface BlueLockPubCallBack {

	/**
	 * 设备连接中回调
	 * @param deviceStatus 连接状态<br>
	 * 状态为DEVICE_CONNECTED时取到的是0,为DEVICE_DISCONNECTED时取到的是-1
	 * 状态使用{@link com.dh.bluelock.BlueLockPub#DEVICE_CONNECTED DEVICE_CONNECTED }
	 * {@link com.dh.bluelock.BlueLockPub#DEVICE_DISCONNECTED DEVICE_DISCONNECTED }
	 */
	public void connectingDeviceCallBack(int deviceStatus);
	
	/**
	 * 连接设备回调
	 * @param sResult 连接结果<br>
	 *0：连接成功<br>
		-1：服务没有启动，或者不支持蓝牙的设备<br>
		-2：连接异常，连接失败<br>
		-3：操作超时，10s内未回连接结果<br>
		-4：系统异常
	 * @param rssi 信号强度
	 */
	public void connectDeviceCallBack(int sResult, int rssi);
	
	/**
	 * 断开设备连接回调
	 * @param sResult 断开连接结果<br>
	 * 0:断开连接成功<br>
	 * -1:服务没有启动或者不支持蓝牙<br>
	 * -2:连接异常断开<br>
	 * -3:超时未回连接结果<br>
	 * -4:系统异常
	 * @param reason
	 */
	public void disconnectDeviceCallBack(int sResult, int reason);

	/***
	 * 锁初始化接口调用安卓回调
	 * @param sResult 初始化结果<br>
	 * EWOULDBLOCK:#define EWOULDBLOCK     35<br>
	 * EALREADY:#define EALREADY      37<br>
	 * EINPROGRESS:#define EINPROGRESS     36<br>
	 * EOPNOTSUPP:#define EOPNOTSUPP      45<br>
	 * 0:初始化成功<br>
	 * #define EPERM     1<br>
	 * #define EBUSY     16<br>
	 * #define ETIMEDOUT     60<br>
	 */
	public void onBleInit(int sResult);

	/**
	 * 扫描锁的回调接口
	 * @param led 扫描到的锁的对象
	 * @param status 扫描结果<br>
	 * 0:找到新锁；1:更新锁信息
	 * @param rssi 锁信号强度
	 */
	public void scanDeviceCallBack(LEDevice led,int status,int rssi);
	
	/**
	 * 扫描锁结束回调接口
	 * @param status 扫描结果<br>
	 * 0:扫描结束
	 */
	public void scanDeviceEndCallBack(int status);
	/**
	 * 服务发现情况回调
	 * @param status 服务发现情况（ 0 为有服务）
	 * @param status2
	 */
	public void servicefoundCallBack(int status,int status2);
	/**
	 * 开关锁回调接口<br>
	 * 调用完openDevice或者closeDevice后，可查询电量(power)
	 * @param status 开关锁操作<br>
	 * 0成功，其他失败<br>
	 *     0  门锁打开或关闭设备成功<br>
	 *-1  蓝牙设备断开的<br>
	 *-2  参数错误（如:时间为负数）<br>
	 * -9  开关失败<br>
	 * -10 开关异常<br>
	 * -11 门锁处于开允许开锁状态<br>
	 * -12 门锁处于关允许开锁状态，<br>  
	 * -90  门锁需要重置门锁<br>
	 * -91 门锁异常<br>
	 * @param power 电量(百分比)
	 */
	public void openCloseDeviceCallBack(int status,int power);
	
	/**
	 * 读设备信息回调<br>
	 * @param result 读取结果<br>
	 * 0：成功<br>
	 * >0：失败，可重新读取<br>
	 * @param addr 设备MAC地址<br>
	 * @param power 电量 
	 */
	public void readDeviceInfoCallBack(int result,String addr,int power);
	
	/**
	 * 注册设备回调<br>
	 * @param result 注册结果<br>
	 * 0:成功<br>
	 * -1:注册失败
	 */
	public void registeDeviceCallBack(int result);
	
	/**
	 * 门锁恢复初始设置回调
	 * @param result 恢复出厂设置结果<br>
	 * 0：重置成功<br>
	 * -1:失败
	 */
	public void resetDeviceCallBack(int result);
	
	/**
	 * 修改门锁连接密码回调
	 * @param result 结果<br>
	 * 0:成功<br>
	 * -1:失败
	 */
	public void modifyDevicePasswordCallBack(int result);
	
	/**
	 * 修改门锁名称回调
	 * @param result 结果<br>
	 * 0:成功
	 * -1:失败
	 */
	public void modifyDeviceNamCallBack(int result);
	
	/**
	 * 读取门锁时间回调(所有数据类型为int型)
	 * @param result 结果<br>
	 * 0:成功<br>
	 * -1:失败
	 * @param year 年
	 * @param month 月(1-12)
	 * @param day 日(1-31)
	 * @param hour 时(1-23)
	 * @param minute 分(1-59)
	 * @param second 秒(1-59)
	 */
	public void readClockCallBack(int result,int year,int month,int day
								,int hour,int minute,int second);
	
	/**
	 * 设置门锁时间回调
	 * @param result 结果<br>
	 * 0：成功<br>
	 * -1：失败
	 */
	public void setClockCallBack(int result);
	
	/**
	 * 读取门锁自动关锁时长及开关状态回调
	 * @param result 结果<br>
	 * 0:成功<br>
	 * -1:失败
	 * @param value 自动关锁时间，单位秒
	 * @param value1 常开时间
	 * @param enable 开关状态<br>
	 * 0:关闭<br>
	 * 1:打开
	 * @param enable1
	 */
	public void readDeviceConfigCallBack(int result,int value,int value1,int enable,int enable1);
	
	/**
	 * 配置门锁自动关锁时长或常开时间回调
	 * @param result 结果<br>
	 * 0:成功<br>
	 * -1:失败
	 */
	public void setDeviceConfigCallBack(int result);

	/**
	 * 删除门锁密码或卡片回调
	 * @param result 结果<br>
	 * 0:成功<br>
	 * EBUSY:#define EBUSY     16<br>
	 * #define EMFILE      24<br>
	 * #define EPIPE     32<br>
	 * #define EDEADLK     35<br>
	 * #define EBADF     9<br>
	 * #define EOVERFLOW     84<br>
	 * #define ENOMEM      12<br>
	 * #define EACCES      13<br>
	 * #define EPERM      1<br>
	 * ECANCELED:#define ECANCELED     89<br>
	 * EAGAIN:#define EAGAIN     35<br>
	 * #define ECONNREFUSED      61<br>
	 * ETIMEDOUT:#define ETIMEDOUT     60<br>
	 */
	public void deletePaswdAndCardKeyCallBack(int result);
	
	/**
	 * 添加门锁密码或卡片回调
	 * @param result 结果<br>
	 * 0:成功<br>
	 * EBUSY:#define EBUSY     16<br>
	 * #define EMFILE      24<br>
	 * #define EPIPE     32<br>
	 * #define EDEADLK     35<br>
	 * #define EBADF     9<br>
	 * #define EOVERFLOW     84<br>
	 * #define ENOMEM      12<br>
	 * #define EACCES      13<br>
	 * #define EPERM      1<br>
	 * ECANCELED:#define ECANCELED     89<br>
	 * EAGAIN:#define EAGAIN     35<br>
	 * #define ECONNREFUSED      61<br>
	 * ETIMEDOUT:#define ETIMEDOUT     60<br>
	 */
	public void addPaswdAndCardKeyCallBack(int result);
	
	/**
	 * 读取门锁密码或卡片回调
	 * @param result 结果<br>
	 * 0:成功<br>
	 * -1:失败
	 * @param type 类型<br>
	 * 1：密码<br>
	 * 3：卡片<br>
	 * 0：全部
	 * @param count
	 * @param value
	 * @param enable
	 */
	public void readPaswdAndCardKeyCallBack(int result,int type,int count
				,String value,int enable);

	/**
	 * 读取门锁输入状态回调
	 * @param result 结果<br>
	 * 0:成功<br>
	 * -1:失败
	 * @param value 状态<br>
	 * 0：门未开启<br>
	 * 1：门开启
	 */
	public void readInputStatusCallBack(int result,int value);
	
	/**
	 * 读取门锁硬件版本回调
	 * @param result 结果<br>
	 * 0:成功<br>
	 * -1:失败
	 * @param hardversion 硬件模块版本<br>
	 * 格式:aa.bb.cc.dd<br>
	 * aa主版本号，bb硬件修正号，cc固件版本号，<br>
	 * dd为1时是公测版，2时为内测版，3时为正式版。
	 * @param softversion 软件模块版本
	 * @param flag 异常<br>
	 */
	public void readVerInfoCallBack(int result,String hardversion,String softversion,int flag);

	/**
	 * 配置门锁WIFI(SSID或密码)回调
	 * @param result 结果<br>
	 * 0:成功<br>
	 * 其他:失败
	 */
	public void configWifiCallBack(int result);

	/**
	 * 配置门锁服务器回调
	 * @param result 结果<br>
	 * 0:成功<br>
	 * 其他:失败
	 */
	public void configServerCallBack(int result);
}
