/*
 * Holds one alarm or status event record from a gateway and its sensor parts, with device, part,
 * timing and media details filled through setters. getAlarmString turns the numeric event type,
 * the part type and the alarm-type bits into a localized text from app resources. The image and
 * video setters split comma-separated URL lists and drop duplicates. isHasView and isHasViewVideo
 * then look on external storage for files named after the record id and each list index.
 * setCameras matches the camera ids against the online devices held by PreDeviceHelper and keeps
 * the first matching serial for live viewing.
 */
package com.ralsanix;

import android.content.Context;
import android.text.TextUtils;

import com.peldetro.R;
import com.peldetro.data.SingleDevice;
import com.peldetro.helper.FileHelper;
import com.peldetro.helper.PreDeviceHelper;
import com.peldetro.helper.UserManageHelper;
import com.peldetro.widget.SysApp;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * T1告警记录
 *
 */
public class T1Event implements Serializable {
    /**
     * Packed part code: getAlarmString reads bits 4 to 7 as the sensor family and also compares
     * the whole value for variants, so 0x31 is family 3 and 0x73 is family 7.
     */
    private int partType = 0x0000;
    private int eventRecordId;
    private int userId;
    private int companyCode;
    /**
     * Numeric event code that getAlarmString switches on; a code it does not list makes it return
     * null.
     */
    private int type;
    private int deviceId;
    private String deviceName;
    private String macAddress;
    private int devicePartId;
    private String partName;
    private String partBarcode;
    private String partLocation;
    private long alarmTime;
    private String description;
    private long addOn;
    /**
     * Only bit 0 is read, in getAlarmString, to choose the alarm text over the plain status text
     * for intrusion and door or window parts.
     */
    private byte alarmType;
    private int triggerType;
    private boolean hasImage;
    /**
     * Filled only by setImagePath; the array indexes name the local files that isHasView checks.
     */
    private String[] imagePath;//图片url
    /**
     * Cached result of isHasView scans; it is never reset there, so once true it stays true.
     */
    private boolean hasView;
    /**
     * Value 2 makes getDeviceName fall back to a resource name when no name is set; getAlarmString
     * also compares it with Device.f1 for event 43001.
     */
    private int deviceType = 0;//设备类型
    private boolean hasVideo;//是否有视频
    /**
     * Filled only by setVideoPath; the array indexes name the local files that isHasViewVideo
     * checks.
     */
    private String[] videoPath;//视频url
    private boolean hasCamera;//是否关联摄像头
    /**
     * Camera ids split by setCameras, kept in input order and not de-duplicated.
     */
    private String[] cameras;//摄像头id
    /**
     * Serial of the first online device matched by setCameras; it stays empty when no camera id
     * matches.
     */
    private String livingIpcDeviceSerial = "";
    private boolean hasRead;//是否已读
    /**
     * Result of the last isHasViewVideo scan, rebuilt on each call.
     */
    private boolean hasViewVideo;
    private String attributes;

    public String getAttributes() {
        return attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public int getEventRecordId() {
        return eventRecordId;
    }

    public void setEventRecordId(int eventRecordId) {
        this.eventRecordId = eventRecordId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(int companyCode) {
        this.companyCode = companyCode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Fills an empty name lazily for deviceType 2 and stores it in the field, so toString shows
     * that name only after this getter has run once.
     */
    public String getDeviceName() {
        if (TextUtils.isEmpty(deviceName) && deviceType == 2) {
            deviceName = SysApp.context.getString(R.string.brivaro_peephole);
        }
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public int getDevicePartId() {
        return devicePartId;
    }

    public void setDevicePartId(int devicePartId) {
        this.devicePartId = devicePartId;
    }

    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public String getPartBarcode() {
        return partBarcode;
    }

    public void setPartBarcode(String partBarcode) {
        this.partBarcode = partBarcode;
    }

    public String getPartLocation() {
        return partLocation;
    }

    public void setPartLocation(String partLocation) {
        this.partLocation = partLocation;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getAddOn() {
        return addOn;
    }

    public void setAddOn(long addOn) {
        this.addOn = addOn;
    }

    public int getPartType() {
        return partType;
    }

    public void setPartType(int partType) {
        this.partType = partType;
    }

    public byte getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(byte alarmType) {
        this.alarmType = alarmType;
    }

    public int getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(int triggerType) {
        this.triggerType = triggerType;
    }

    /**
     * True only when the flag is set and at least one image path is stored, so a set flag with no
     * paths still reads false.
     */
    public boolean isHasImage() {
        return hasImage && imagePath != null && imagePath.length > 0;
    }

    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }

    public String[] getImagePath() {
        return imagePath;
    }

    /**
     * Splits the comma-separated list. With two or more entries, duplicates are removed through a
     * HashSet, whose iteration order need not match the input, so the indexes used by isHasView
     * may not follow the original order. Example: "a,b,a" becomes two entries in some order, while
     * "a" stays a one-element array.
     */
    public void setImagePath(String imagePath) {
        String[] imagePaths = imagePath.split(",");
        if (imagePaths.length > 1) {
            //数组去重
            Set<String> strSet = new HashSet<>();
            strSet.addAll(Arrays.asList(imagePaths));
            this.imagePath = strSet.toArray(new String[strSet.size()]);
        } else {
            this.imagePath = imagePaths;
        }
    }

    /**
     * Looks for a downloaded copy of any image at external storage /hn/userDate/current user
     * id/event_record id_index.jpg and stops at the first file found. Example: record 57 with two
     * images checks event_57_0.jpg, then event_57_1.jpg. The user id comes from UserManageHelper,
     * not from the userId field.
     */
    public boolean isHasView() {
        if (imagePath == null) {
            return false;
        }
        for (int i = 0; i < imagePath.length; i++) {
            File img = new File(FileHelper.getExternalSdCardPath(), "/hn/userDate/" + UserManageHelper.getUserId() + "/event_" + getEventRecordId() + "_" + i + ".jpg");
            if (img != null && img.exists()) {
                hasView = true;
                break;
            }
        }

        // Returns the cached field, so a true set earlier by setHasView or by a previous scan is
        // kept even when no file exists now.
        return hasView;
    }

    public void setHasView(boolean hasView) {
        this.hasView = hasView;
    }

    /**
     * Unlike isHasView, this needs every video to have a local file. It starts true and ANDs in
     * each existence check, so one missing event_record id_video_index.mp4 makes it false. An
     * empty path array leaves it true.
     */
    public boolean isHasViewVideo() {
        if (videoPath == null) {
            return false;
        }
        hasViewVideo = true;
        for (int i = 0; i < videoPath.length; i++) {
            File video = new File(FileHelper.getExternalSdCardPath(), "/hn/userDate/" + UserManageHelper.getUserId() + "/event_" + getEventRecordId() + "_video_" + i + ".mp4");
            hasViewVideo &= video != null && video.exists();
        }

        return hasViewVideo;
    }

    /**
     * Two events are equal when their record ids match; every other field is ignored.
     */
    @Override
    public boolean equals(Object o) {
        T1Event t1Event = (T1Event) o;
        return eventRecordId == t1Event.getEventRecordId();
    }

    /**
     * Maps the event to a localized text, or returns null when the type or part type matches no
     * branch. Example: type 41011, part 0x31 and alarmType 0x01 give the door-open alarm text.
     * With alarmType 0x00 the same event gives the door-open status text. Type 41010 with part
     * 0x31 gives the door-closed text.
     */
    public String getAlarmString(Context context) {
        // Takes bits 4 to 7 of partType as the sensor family; for 0x43 this is 4, so the gas
        // branches apply.
        byte wearSensorType = (byte) (getPartType() >> 4 & 0x0F);
        switch (getType()) {
            //先判断报警
            case 41010:
            case 41012:
                if (wearSensorType == (byte) 0x02) {
                    return context.getString(R.string.t1_fitting_action_statue_intrusion_ok);
                } else if (wearSensorType == (byte) 0x03) {
                    if (getPartType() == 0x31) {
                        return context.getString(R.string.t1_fitting_action_statue_door_close);
                    } else if (getPartType() == 0x32) {
                        return context.getString(R.string.t1_fitting_action_statue_window_close);
                    }
                } else if (wearSensorType == (byte) 0x04) {
                    return context.getString(R.string.t1_fitting_action_alarm_nature_gas_leaks_ok);
                } else if (wearSensorType == (byte) 0x05) {
                    return context.getString(R.string.t1_fitting_action_alarm_smoke_ok);
                } else if (wearSensorType == (byte) 0x06) {
                    return context.getString(R.string.t1_fitting_action_statue_ok);
                } else if (wearSensorType == (byte) 0x07) {
                    if (getPartType() == 0x71) {
                        return context.getString(R.string.t1_fitting_action_statue_ok);
                    } else if (getPartType() == 0x72) {
                        return context.getString(R.string.t1_fitting_action_statue_ok);
                    } else if (getPartType() == 0x73) {
                        return context.getString(R.string.t1_fitting_action_alarm_water_ok);
                    }
                } else if (wearSensorType == (byte) 0x0A) {
                    //烟温感
                    return context.getString(R.string.t1_fitting_action_statue_ok);
                }
                // Reached when no inner branch returned, for example family 3 with part 0x33,
                // which gives a null result.
                break;
            // Alarm codes for the same families. Only the intrusion and door or window parts read
            // alarmType; the gas and family 7 branches choose their text by exact part type.
            case 41011:
            case 41013:
            case 41015:
                if (wearSensorType == (byte) 0x02) {
                    String intrusion = context.getString(R.string.t1_fitting_action_statue_intrusion);
                    byte alarmType = getAlarmType();
                    // The byte is widened to int before masking, so a negative alarmType such as
                    // 0x81 still yields 1 here.
                    if ((alarmType & 0x01) == 1) {
                        intrusion = context.getString(R.string.t1_fitting_action_alarm_intrusion);
                    }
                    return intrusion;
                } else if (wearSensorType == (byte) 0x03) {
                    byte alarmType = getAlarmType();
                    if ((alarmType & 0x01) == 1) {
                        if (getPartType() == 0x31) {
                            return context.getString(R.string.t1_fitting_action_alarm_door_open);
                        } else if (getPartType() == 0x32) {
                            return context.getString(R.string.t1_fitting_action_alarm_window_open);
                        }
                    } else {
                        if (getPartType() == 0x31) {
                            return context.getString(R.string.t1_fitting_action_statue_door_open);
                        } else if (getPartType() == 0x32) {
                            return context.getString(R.string.t1_fitting_action_statue_window_open);
                        }
                    }
                } else if (wearSensorType == (byte) 0x04) {
                    // Family 4 needs an exact part code from 0x40 to 0x43; any other code, such as
                    // 0x44, falls through to null.
                    if (getPartType() == 0x40) {
                        return context.getString(R.string.t1_fitting_action_alarm_gas_leaks);
                    } else if (getPartType() == 0x41) {
                        return context.getString(R.string.t1_fitting_action_alarm_nature_gas_leaks);
                    } else if (getPartType() == 0x42) {
                        return context.getString(R.string.t1_fitting_action_alarm_coal_gas_leaks);
                    } else if (getPartType() == 0x43) {
                        return context.getString(R.string.t1_fitting_action_alarm_lpg_gas_leaks);
                    }
                } else if (wearSensorType == (byte) 0x05) {
                    return context.getString(R.string.t1_fitting_action_alarm_smoke);
                } else if (wearSensorType == (byte) 0x06) {
                    return context.getString(R.string.t1_fitting_action_alarm_excessive);
                } else if (wearSensorType == (byte) 0x07) {
                    if (getPartType() == 0x71) {
                        return context.getString(R.string.t1_fitting_action_alarm_glass_breaks);
                    } else if (getPartType() == 0x72) {
                        return context.getString(R.string.t1_fitting_action_alarm_vibration);
                    } else if (getPartType() == 0x73) {
                        return context.getString(R.string.t1_fitting_action_alarm_water);
                    }
                } else if (wearSensorType == (byte) 0x0A) {
                    //烟温感
                    return context.getString(R.string.t1_fitting_action_alarm_overheat);
                }
                break;
            // The codes from here on ignore partType and alarmType and map each code to a single
            // text.
            case 41060:
                //烟温感异常恢复
                return context.getString(R.string.t1_fitting_action_alarm_overheat_ok);
            case 41061:
                // 烟温感异常
                return context.getString(R.string.t1_fitting_action_alarm_overheat);
            case 41020:
                //防拆恢复正常
                return context.getString(R.string.t1_fitting_tamper_restore);
            case 41021:
                //防拆告警
                return context.getString(R.string.t1_fitting_tamper);
            case 41030:
                //低电量恢复正常
                return context.getString(R.string.t1_fitting_low_power_restore);
            case 41031:
                //低电量告警
                return context.getString(R.string.t1_fitting_low_power);
            case 41040:
                //设备上线
                return context.getString(R.string.t1_fitting_online);
            case 41041:
                //设备掉线
                return context.getString(R.string.t1_fitting_offline);
            case 41050:
                return context.getString(R.string.t1_fitting_action_alarm_water_ok);
            case 41051:
                return context.getString(R.string.t1_fitting_action_alarm_water);
            case 41070:
                //烟雾传感器告警恢复
                return context.getString(R.string.t1_fitting_action_alarm_smoke_ok);
            case 41071:
                //烟雾传感器告警
                return context.getString(R.string.t1_fitting_action_alarm_smoke);
            case 41080:
                //天然气传感器告警恢复
                return context.getString(R.string.t1_fitting_action_alarm_nature_gas_leaks_ok);
            case 41081:
                //天然气传感器告警
                return context.getString(R.string.t1_fitting_action_alarm_nature_gas_leaks);
            case 40990:
                // 软复位失败
                return context.getString(R.string.t1_zigbee_soft_reset_lose);
            case 40991:
                //软复位成功
                return context.getString(R.string.t1_zigbee_soft_reset_success);
            case 40992:
                //硬复位失败
                return context.getString(R.string.t1_zigbee_reset_lose);
            case 40993:
                //硬复位成功
                return context.getString(R.string.t1_zigbee_reset_success);
            case 40994:
                //网络断开
                return context.getString(R.string.t1_zigbee_net_out);
            case 40995:
                // 网络连接
                return context.getString(R.string.t1_zigbee_net);
            case 40996:
                //网关移除配件失败
                return context.getString(R.string.t1_zigbee_delect_fitting_lose);
            case 40997:
                //网关移除配件成功
                return context.getString(R.string.t1_zigbee_delect_fitting_success);
            case 40998:
                //网关加配件失败
                return context.getString(R.string.t1_zigbee_add_fitting_lose);
            case 40999:
                //网关加配件成功
                return context.getString(R.string.t1_zigbee_add_fitting_success);
            case 41000:
                //配件事件
                return context.getString(R.string.t1_fitting_position_unknown);
            case 41999:
                //配件入网
                return context.getString(R.string.t1_zigbee_fitting_net);
            case 41998:
                //配件退网
                return context.getString(R.string.t1_zigbee_fitting_net_out);
            case 41997:
                //扫描中
                return context.getString(R.string.t1_zigbee_scan_ing);
            case 41996:
                //扫描完成
                return context.getString(R.string.t1_zigbee_scan_finish);
            case 41995:
                //扫描超时
                return context.getString(R.string.t1_zigbee_scan_lose);
            case 42000:
                return context.getString(R.string.t1_fitting_back_to_normal);
            case 42001://设防
                return context.getString(R.string.t1_away_alarm);
            case 42002://布防
                return context.getString(R.string.t1_stay_alarm);
            case 42005:
                return context.getString(R.string.t1_set_alarm_fail);
            case 42003:
                return context.getString(R.string.player_disalarm);
            case 42004:
            // 42004 and 42101 share the same text.
            case 42101:
                return context.getString(R.string.t1_SOS);
            case 42201:
                return context.getString(R.string.f1_event_arm);
            case 42202:
                return context.getString(R.string.f1_event_low_power_projector);
            case 42203:
                return context.getString(R.string.f1_event_low_power_receiver);
            case 42204:
                return context.getString(R.string.f1_event_low_power_projector_ok);
            case 42205:
                return context.getString(R.string.f1_event_low_power_receiver_ok);
            case 42100:
            case 42200:
                //位置变化
                return context.getString(R.string.t1_fitting_position_unknown);
            case 42303:
            case 42402:
                //猫眼移动侦测
                return context.getString(R.string.cat_move);
            case 42304:
                //猫眼灯开关事件
                return context.getString(R.string.cat_event);
            case 42401:
                //lht201门锁和网关
                return context.getString(R.string.lht201_sdk);
            // The only code that also depends on deviceType: an F1 device gets its own text, and
            // any other device gets the away text.
            case 43001:
                if (deviceType == Device.f1.getValue()) {
                    return context.getString(R.string.f1_set_alarm);
                }
                return context.getString(R.string.t1_away_alarm);
            case 43002:
                return context.getString(R.string.t1_stay_alarm);
            case 43003:
                return context.getString(R.string.t1_stay_alarm);
        }
        // Unknown codes end here, and so do known codes whose part type matched no inner branch.
        return null;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Same rule as isHasImage: the flag must be set and at least one path must be stored.
     */
    public boolean isHasVideo() {
        return hasVideo && videoPath != null && videoPath.length > 0;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public String[] getVideoPath() {
        return videoPath;
    }

    /**
     * Same split and de-duplication as setImagePath, so when the list had more than one entry, the
     * video indexes used by isHasViewVideo follow the HashSet order.
     */
    public void setVideoPath(String videoPath) {
        String[] videoPaths = videoPath.split(",");
        if (videoPaths.length > 1) {
            //数组去重
            Set<String> strSet = new HashSet<>();
            strSet.addAll(Arrays.asList(videoPaths));
            this.videoPath = strSet.toArray(new String[strSet.size()]);
        } else {
            this.videoPath = videoPaths;
        }
    }

    public String getLivingIpcDeviceSerial() {
        return livingIpcDeviceSerial;
    }

    public boolean isHasCamera() {
        return hasCamera;
    }

    public void setHasCamera(boolean hasCamera) {
        this.hasCamera = hasCamera;
    }

    public String[] getCameras() {
        return cameras;
    }

    /**
     * Stores the split ids, then searches for a live camera. Ids are tried in list order, and each
     * one is compared with every online device in the stored device list. The serial field
     * compared depends on the device type: 1001 and 1002 use the IPC serial, 1101 to 1104 the P2P
     * serial, and 4 the barcode. The first match is kept and the method returns; with no match,
     * livingIpcDeviceSerial keeps its previous value.
     */
    public void setCameras(String cameras) {
        String[] cameras1 = cameras.split(",");
        this.cameras = cameras1;
        if (cameras1 != null && cameras1.length > 0) {
            List<SingleDevice> deviceList = PreDeviceHelper.getI().getDeviceList();

            if (deviceList != null && deviceList.size() > 0) {
                for (String cameraId : cameras1) {
                    for (SingleDevice device : deviceList) {
                        // Offline devices are skipped, so a camera id that matches only an offline
                        // device leaves the serial unchanged.
                        if (!device.getIsOnline()) {
                            continue;
                        }

                        switch (device.getType()) {
                            case 1001:
                            case 1002:
                                if (String.valueOf(device.getIpcDeviceSerial()).equals(cameraId)) {
                                    livingIpcDeviceSerial = device.getIpcDeviceSerial();
                                    return;
                                }
                                break;
                            case 1101:
                            case 1102:
                            case 1103:
                            case 1104:
                                if (String.valueOf(device.getP2pSerialNum()).equals(cameraId)) {
                                    livingIpcDeviceSerial = device.getP2pSerialNum();
                                    return;
                                }
                                break;

                            case 4:
                                if (String.valueOf(device.getBarcode()).equals(cameraId)) {
                                    livingIpcDeviceSerial = device.getBarcode();
                                    return;
                                }
                                break;
                            default:
                                break;
                        }

                    }
                }
            }
        }
    }

    /**
     * Lists most fields but leaves out livingIpcDeviceSerial, hasRead, hasViewVideo and
     * attributes; deviceName is the raw field, without the getDeviceName fallback.
     */
    @Override
    public String toString() {
        return "T1Event{" +
                "partType=" + partType +
                ", eventRecordId=" + eventRecordId +
                ", userId=" + userId +
                ", companyCode=" + companyCode +
                ", type=" + type +
                ", deviceId=" + deviceId +
                ", deviceName='" + deviceName + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", devicePartId=" + devicePartId +
                ", partName='" + partName + '\'' +
                ", partBarcode='" + partBarcode + '\'' +
                ", partLocation='" + partLocation + '\'' +
                ", alarmTime=" + alarmTime +
                ", description='" + description + '\'' +
                ", addOn=" + addOn +
                ", alarmType=" + alarmType +
                ", triggerType=" + triggerType +
                ", hasImage=" + hasImage +
                ", imagePath=" + Arrays.toString(imagePath) +
                ", hasView=" + hasView +
                ", deviceType=" + deviceType +
                ", hasVideo=" + hasVideo +
                ", videoPath=" + Arrays.toString(videoPath) +
                ", hasCamera=" + hasCamera +
                ", cameras=" + Arrays.toString(cameras) +
                '}';
    }

    public boolean isHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

}
