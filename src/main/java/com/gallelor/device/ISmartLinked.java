/*
 * Callback contract for provisioning results: onSmartLinked receives a single int code, where 0
 * means success and every other constant names one failure. The codes are not contiguous, since 10
 * to 17 and 20 are unused. Interface fields are implicitly public, static and final.
 */
package com.gallelor.device;

public interface ISmartLinked {
    final static int IOTP_ERR_NONE = 0;
    /**
     * 二维码中id,错误，设备ID不合法
     **/
    final static int IOTP_ERR_DEVID_INVILD = 1;
    /**
     * 二维码中id,设备不在线
     **/
    final static int IOTP_ERR_DEV_OFFLINE = 2;
    /**
     * 开放服务平台无法连接
     **/
    final static int IOTP_ERR_SERVER_OFFLINE = 3;
    /**
     * 未完成初始化,token为空
     **/
    final static int IOTP_ERR_INIT_TOKEN = 4;
    /**
     * 设备服务域名配置不成功
     **/
    final static int IOTP_ERR_CONFIG_HOST = 5;
    /**
     * 设备服务key配置失败
     **/
    final static int IOTP_ERR_CONFIG_KEY = 6;
    /**
     * 没有发现处于待配网状态的对应设备ID
     **/
    final static int IOTP_ERR_DEV_NOFOUND = 7;
    /**
     * 一键配网参数ProductUid非法
     **/
    final static int IOTP_ERR_PID_INVILD = 8;
    /**
     * 通信KEY非法
     **/
    final static int IOTP_ERR_KEY_INVILD = 9;
    /**
     *没有初始化
     */
    final static int IOTP_ERR_INIT_NO = 18;
    /**
     *二维码扫描错误
     */
    final static int IOTP_ERR_CODING = 19;
    /**
     *设备厂商DrivePara参数错误
     */
    final static int IOTP_ERR_DRIVERPARA = 21;
    /**
     *WiFi驱动不存在
     */
    final static int IOTP_ERR_DRIVER_MODE = 22;
    /**
     *回调监听不存在,请检查
     */
    final static int IOTP_ERR_INIT_NOLISTENER = 23;
    /**
     *设备上线超时或者失败
     */
    final static int IOTP_ERR_CONFIG_WIFI_TIMEOUT = 24;
    /**
     *设备异常，WiFi数据错误
     */
    final static int IOTP_ERR_CONFIG_WIFI = 25;
    /**
     *设备异常，AT指令进入错误
     */
    final static int IOTP_ERR_ENTERAT = 26;
    /**
     *用户强制结束对接终止
     */
    final static int IOTP_ERR_USER_TERMINATION = 27;

    /**
     * GalleLorDriver can call this from its Timer thread and from threads it spawns, so an
     * implementation that touches Android views must switch to the main thread.
     */
    void onSmartLinked(int iotpErrcode);
}
