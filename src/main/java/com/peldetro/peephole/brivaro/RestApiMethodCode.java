/*
 * Holds the integer method codes that identify each REST request type. Some calls are polling,
 * device add and delete, detail and alarm-record queries; others set configuration properties. The
 * configuration codes for the Brivaro cateye properties run consecutively from 5252353 to 5252361,
 * and the common device-name code, 5251073, sits apart from that run. Callers compare these values
 * as plain ints, so each code has to stay distinct from every other one.
 */
package com.peldetro.peephole.brivaro;

public class RestApiMethodCode {

    /**
     * This is the only code here without a note. Its value lies outside both the polling range and
     * the configuration range.
     */
    public static final int METHODCODE_GETHOSTANDKEY = 1345;
    public static final int METHODCODE_REPEAT = 1286; //空的轮询
    public static final int METHODCODE_ADD_DEVICE_CATEYE = 1360; //添加门铃/猫眼设备
    public static final int METHODCODE_DELETEDEVICE = 1283; //删除门铃/猫眼
    public static final int METHODCODE_SYNC = 1285; //同步数据轮询
    public static final int METHODCODE_COMMON_GET_DEVICE_DETAILINFO = 1284;//获取获取设备详细信息
    public static final int METHODCODE_OBTAIN_ALRAMRECORD = 1297;//获取报警消息

    public static final int METHODCODE_CONFIGDEVICE_COMMON_NAME = 5251073;//配置通用属性-设备名
    public static final int METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMENABLE = 5252353; //配置猫眼特殊属性-PIR告警使能
    public static final int METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_DOORBELLLIGHT_ENABLE = 5252354; //配置猫眼特殊属性-补光灯配置
    public static final int METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_DOORBELL_RING = 5252355; //配置猫眼特殊属性-门铃铃音
    public static final int METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMTIME = 5252356; //配置猫眼特殊属性-PIR告警时间属性
    public static final int METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_SENSITIVITY = 5252357; //配置猫眼特殊属性-PIR告警灵敏度
    public static final int METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_ALARMINGMODE = 5252358; //配置猫眼特殊属性-PIR告警模式
    public static final int METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_CAPTURENUM = 5252359; //配置猫眼特殊属性-PIR抓图张数
    public static final int METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_RINGTONE = 5252360; //配置猫眼特殊属性-PIR告警铃音
    public static final int METHODCODE_CONFIGDEVICE_BRIVARO_CATEYE_PIR_VOLUME = 5252361; //配置猫眼特殊属性-PIR音量

}
