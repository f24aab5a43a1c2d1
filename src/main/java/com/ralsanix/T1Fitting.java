/*
 * Holds one device-part record (ids, name, per-mode defence flags, type code, manufacturer data,
 * siren settings and sensor readings) and passes it between Android components as a Parcelable.
 * The integer type drives how the record is presented. setType keeps the cached species equal to
 * the type's high four bits. The name and image lookups branch first on species, then on the exact
 * type. getPosition and getName fall back to localized string resources when the stored text is
 * empty. writeToParcel and the Parcel constructor share one field order, and the two must change
 * together.
 */
package com.ralsanix;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.peldetro.R;

public class T1Fitting implements Parcelable, Cloneable {
    /**
     * Both createFromParcel variants build through the Parcel constructor and ignore the supplied
     * ClassLoader. The record holds only primitives and strings, so reading it back needs no
     * loader.
     */
    public static final ClassLoaderCreator<T1Fitting> CREATOR =
            new ClassLoaderCreator<T1Fitting>() {

                public T1Fitting createFromParcel(Parcel in) {
                    return new T1Fitting(in);
                }

                @Override
                public T1Fitting[] newArray(int size) {
                    return new T1Fitting[size];
                }

                @Override
                public T1Fitting createFromParcel(Parcel parcel, ClassLoader classLoader) {
                    return new T1Fitting(parcel);
                }
            };
    //物件id
    private String devicePartId;
    //用户id
    private String userId;
    //主机id
    private String deviceId;
    //名称
    private String name;

    /**
     * The six defence flags below are independent values; nothing in this class derives one from
     * another or checks them together.
     */
    private boolean unDefend;//布防模式下是否布防
    private boolean awayDefend;//外出模式下是否布防
    private boolean homeDefend;//在家模式下是否布防
    private boolean masterUnDefend;//主人离家模式下是否布防
    private boolean masterAwayDefend;//主人外出模式下是否布防
    private boolean masterHomeDefend;//主人在家模式下是否布防
    //物件 code
    private int type;
    //描述
    private String description;
    //主物件唯一编号
    private int partCode;
    private String barCode;
    private int manufacturerCode;
    private String manufacturerName;
    private String users;
    private boolean lowVoltage;
    private boolean alwaysDefend;
    /**
     * The defaults on state, dataState, sirenVolume, sirenDuration and warningDirection apply only
     * to objects built with the no-argument constructor, because the Parcel constructor overwrites
     * every one of them.
     */
    private int state = 1;
    //位置
    private String position;
    //数据状态
    private int dataState = 3;
    //zigbee mac地址
    private String zigbeeMacAddress;
    //删除时间
    private long deleteOn;
    //添加时间
    private long addOn;
    //音量
    private int sirenVolume = 2;//默认音量2
    //危险时长
    private int sirenDuration = 60;//默认60
    //灯开关
    private boolean lightSwitch;
    //声音开关
    private boolean sirenSwitch;
    //是否离线
    private boolean offNet;
    //产品版本号
    private String productVersion;
    //warning direction
    private int warningDirection = 2;
    //温度
    private float temperature = 0;
    //最大温度
    private float maxTemperature;
    //最低温度
    private float minTemperature;
    //湿度
    private float humidness = 0;
    //最大湿度
    private float maxHumidness;
    //最低湿度
    private float minHumidness;

    // 类别代号：type 的高 4 位
    private byte species;

    /**
     * Leaves type at 0, so species stays 0 until setType is called. Until then the image lookups
     * return 0 and getProduceNameByType returns an empty string.
     */
    public T1Fitting() {
    }

    /**
     * When position is null or empty, stores a localized default in the field rather than only
     * returning it. Later calls, toString and writeToParcel then all see that default.
     */
    public String getPosition(Context context) {
        if (TextUtils.isEmpty(position)) {
            // Compares the exact type rather than species: only 0x91 gets the user label, while
            // 0x92 and the other 0x9_ codes get the position label.
            if (getType() != 0x91) {
                // 位置
                position = context.getString(R.string.t1_fitting_info_position);
            } else {
                // 用户
                position = context.getString(R.string.t1_fitting_info_user);
            }
        }
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. The Boolean casts unbox, so a
     * null written value would throw here. species is restored through setType, so the image
     * methods work after unparcelling.
     */
    public T1Fitting(Parcel in) {
        devicePartId = in.readString();
        userId = in.readString();
        deviceId = in.readString();
        name = in.readString();
        // writeValue stores each boolean with a type tag, unlike the ints and strings read
        // directly. A shift in read order therefore shows up as a bad cast or wrong values, not a
        // clean failure.
        unDefend = (Boolean) in.readValue(Boolean.class.getClassLoader());
        awayDefend = (Boolean) in.readValue(Boolean.class.getClassLoader());
        homeDefend = (Boolean) in.readValue(Boolean.class.getClassLoader());
        masterUnDefend = (Boolean) in.readValue(Boolean.class.getClassLoader());
        masterAwayDefend = (Boolean) in.readValue(Boolean.class.getClassLoader());
        masterHomeDefend = (Boolean) in.readValue(Boolean.class.getClassLoader());
        setType(in.readInt());
        description = in.readString();
        partCode = in.readInt();
        barCode = in.readString();
        manufacturerCode = in.readInt();
        manufacturerName = in.readString();
        users = in.readString();
        lowVoltage = (Boolean) in.readValue(Boolean.class.getClassLoader());
        alwaysDefend = (Boolean) in.readValue(Boolean.class.getClassLoader());
        state = in.readInt();
        position = in.readString();
        dataState = in.readInt();
        zigbeeMacAddress = in.readString();
        deleteOn = in.readLong();
        addOn = in.readLong();
        sirenVolume = in.readInt();
        sirenDuration = in.readInt();
        lightSwitch = (Boolean) in.readValue(Boolean.class.getClassLoader());
        sirenSwitch = (Boolean) in.readValue(Boolean.class.getClassLoader());
        offNet = (Boolean) in.readValue(Boolean.class.getClassLoader());
        productVersion = in.readString();
        warningDirection = in.readInt();
        // The six float readings close the stream after warningDirection, matching the tail of
        // writeToParcel.
        temperature = in.readFloat();
        maxTemperature = in.readFloat();
        minTemperature = in.readFloat();
        humidness = in.readFloat();
        maxHumidness = in.readFloat();
        minHumidness = in.readFloat();
    }

    public String getDevicePartId() {
        return devicePartId;
    }

    public void setDevicePartId(String devicePartId) {
        this.devicePartId = devicePartId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Picks a localized label from species (the high nibble) and, where needed, the exact type,
     * falling back to an empty string. Example: 0x61 gives species 6 and the CO detector label.
     * 0x65 is also species 6 but matches no inner branch, so it returns "". In species 2, only
     * 0x25 gets the window-sensor label and every other 0x2_ code gets the pir detector label.
     */
    public static String getProduceNameByType(Context context, int type) {
        String typeName = "";
        // Masking after the shift keeps species in 0..15 even for a negative type; for example, -1
        // gives 0x0F, which matches no branch.
        byte species = (byte) ((type >> 4) & 0xF);
        if (species == 0x01) {
            // 人体探测器
            typeName = context.getString(R.string.t1_fitting_name_beams_detector);
        } else if (species == 0x02) {
            // 门窗探测器
            if (type == 0x25)
                typeName = context.getString(R.string.t1_fitting_name_window_sensor);
            else
                typeName = context.getString(R.string.t1_fitting_new_name_pir_detector);

        } else if (species == 0x03) {
            // 传感器
            typeName = context.getString(R.string.t1_fitting_new_name_sensor);
        } else if (species == 0x04) {
            // 气体探测器
            typeName = context.getString(R.string.t1_fitting_new_name_gas_detector);
        } else if (species == 0x05) {
            // 烟雾探测器
            typeName = context.getString(R.string.t1_fitting_name_smoke_detector);
        } else if (species == 0x06) {
            // Species 6 and 7 name only the listed exact codes; any other code in 0x60–0x7F keeps
            // the empty string.
            if (type == 0x60) {
                // 有毒气体探测器
                typeName = context.getString(R.string.t1_fitting_name_poisonous_gas_detector);
            } else if (type == 0x61) {
                // 一氧化碳
                typeName = context.getString(R.string.t1_fitting_name_co_detector);
            }
        } else if (species == 0x07) {
            if (type == 0x71) {
                // 破碎探测器
                typeName = context.getString(R.string.t1_fitting_name_glass_break_detector);
            } else if (type == 0x72) {
                //震动探测器
                typeName = context.getString(R.string.t1_fitting_name_vibration_detector);
            } else if (type == 0x73) {
                //水感探测器
                typeName = context.getString(R.string.t1_fitting_name_water_sensor);
            }
        } else if (species == 0x08) {
            // 双鉴人体探测器
            typeName = context.getString(R.string.t1_fitting_name_beams_detector);
        } else if (species == 0x09) {
            // 遥控器
            typeName = context.getString(R.string.t1_fitting_name_remote_control);
            // Species 9 first takes the remote-control label and then overrides it for 0x92, 0x93
            // and 0x95. The other 0x9_ codes, including 0x91, keep the remote-control label.
            if (type == 0x92) {
                typeName = context.getString(R.string.t1_fitting_name_emergency_button);
            } else if (type == 0x93) {
                typeName = context.getString(R.string.t1_fitting_name_scene_control);
            } else if (type == 0x95) {
                typeName = context.getString(R.string.t1_fitting_name_siren);
            }
        } else if (species == 0x0A) {
            // 温湿度探测器
            if (type == 0xA1) {
                // Only 0xA1 to 0xA3 are named; 0xA0 and 0xA4–0xAF return the empty string. Species
                // 0x0B–0x0F match nothing, so every type from 0xB0 upward also returns "".
                typeName = context.getString(R.string.t1_fitting_name_heat_detector);
            } else if (type == 0xA2) {
                typeName = context.getString(R.string.t1_fitting_name_humidity_detector);
            } else if (type == 0xA3) {
                typeName = context.getString(R.string.t1_fitting_name_heat_humidity_detector);
            }
        }
        return typeName;
    }

    /**
     * Reads the stored type rather than the cached species, so it always agrees with the static
     * form for the same code.
     */
    public String getProduceNameByType(Context context) {
        int type = getType();
        return getProduceNameByType(context, type);
    }

    public String getName() {
        return name;
    }

    /**
     * Falls back to the product label when name is null or empty. For an unrecognised type that
     * fallback is itself "". Unlike getPosition, the fallback is not stored back into the field.
     */
    public String getName(Context context) {
        if (TextUtils.isEmpty(name)) {
            return getProduceNameByType(context);
        } else {
            return name;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isUnDefend() {
        return unDefend;
    }

    public void setUnDefend(boolean unDefend) {
        this.unDefend = unDefend;
    }

    public boolean isAwayDefend() {
        return awayDefend;
    }

    public void setAwayDefend(boolean awayDefend) {
        this.awayDefend = awayDefend;
    }

    public boolean isHomeDefend() {
        return homeDefend;
    }

    public void setHomeDefend(boolean homeDefend) {
        this.homeDefend = homeDefend;
    }

    public boolean isMasterUnDefend() {
        return masterUnDefend;
    }

    public void setMasterUnDefend(boolean masterUnDefend) {
        this.masterUnDefend = masterUnDefend;
    }

    public boolean isMasterAwayDefend() {
        return masterAwayDefend;
    }

    public void setMasterAwayDefend(boolean masterAwayDefend) {
        this.masterAwayDefend = masterAwayDefend;
    }

    public boolean isMasterHomeDefend() {
        return masterHomeDefend;
    }

    public void setMasterHomeDefend(boolean masterHomeDefend) {
        this.masterHomeDefend = masterHomeDefend;
    }

    public int getType() {
        return type;
    }

    /**
     * The only place species is derived, so every path that changes type, including the Parcel
     * constructor, must go through here or the image methods read a stale species. Example: 0xA2
     * >> 4 is 0x0A, the temperature/humidity branch.
     */
    public void setType(int type) {
        this.type = type;
        // 需要转型 不然为负数 算出来的值不正确
        species = (byte) ((type >> 4) & 0xF);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPartCode() {
        return partCode;
    }

    public void setPartCode(int partCode) {
        this.partCode = partCode;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public int getManufacturerCode() {
        return manufacturerCode;
    }

    public void setManufacturerCode(int manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public String getUsers() {
        return users;
    }

    public void setUsers(String users) {
        this.users = users;
    }

    public boolean isLowVoltage() {
        return lowVoltage;
    }

    public void setLowVoltage(boolean lowVoltage) {
        this.lowVoltage = lowVoltage;
    }

    public boolean isAlwaysDefend() {
        return alwaysDefend;
    }

    public void setAlwaysDefend(boolean alwaysDefend) {
        this.alwaysDefend = alwaysDefend;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getDataState() {
        return dataState;
    }

    public void setDataState(int dataState) {
        this.dataState = dataState;
    }

    /**
     * Order here is the wire format for the Parcel constructor. The MAC address, timestamps, siren
     * settings and sensor readings follow dataState.
     */
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are allowed here, since Parcel's writeString and readString carry null
        // through unchanged.
        dest.writeString(devicePartId);
        dest.writeString(userId);
        dest.writeString(deviceId);
        dest.writeString(name);
        // The primitive booleans are boxed for writeValue, so the values written here are never
        // null and the casts in the Parcel constructor always unbox.
        dest.writeValue(unDefend);
        dest.writeValue(awayDefend);
        dest.writeValue(homeDefend);
        dest.writeValue(masterUnDefend);
        dest.writeValue(masterAwayDefend);
        dest.writeValue(masterHomeDefend);
        dest.writeInt(type);
        dest.writeString(description);
        dest.writeInt(partCode);
        dest.writeString(barCode);
        dest.writeInt(manufacturerCode);
        dest.writeString(manufacturerName);
        dest.writeString(users);
        dest.writeValue(lowVoltage);
        dest.writeValue(alwaysDefend);
        dest.writeInt(state);
        dest.writeString(position);
        dest.writeInt(dataState);
        dest.writeString(zigbeeMacAddress);
        dest.writeLong(deleteOn);
        dest.writeLong(addOn);
        dest.writeInt(sirenVolume);
        dest.writeInt(sirenDuration);
        dest.writeValue(lightSwitch);
        dest.writeValue(sirenSwitch);
        dest.writeValue(offNet);
        dest.writeString(productVersion);
        dest.writeInt(warningDirection);
        dest.writeFloat(temperature);
        dest.writeFloat(maxTemperature);
        dest.writeFloat(minTemperature);
        dest.writeFloat(humidness);
        dest.writeFloat(maxHumidness);
        dest.writeFloat(minHumidness);
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * 获得配饰型号 对应的背景图片
     */
    public int getFittingImageRes() {
        // Chooses a drawable from the cached species and then refines it by exact type. The same
        // table is repeated in the static getFittingImageRes(int), and with other drawables in
        // getFittingImageResHD, so a new type code has to be added in all three.
        int imageRes;
        if (species == 0x01 || species == 0x02) {
            // 探测器
            imageRes = R.mipmap.t1_fitting_infrared;
            // Species 1 and 2 share the infrared image; only the exact code 0x25 switches to the
            // curtain image, so 0x15 and 0x21 stay infrared.
            if (getType() == 0x25)
                imageRes = R.mipmap.t1_fitting_curtain;
        } else if (species == 0x03) {
            // 传感器
            imageRes = R.mipmap.t1_fitting_magnetic;
        } else if (species == 0x04) {
            // 气体探测器
            imageRes = R.mipmap.t1_fitting_gas;
        } else if (species == 0x05) {
            // 烟雾探测器
            imageRes = R.mipmap.t1_fitting_smoke;
        } else if (species == 0x06) {
            // co us气体探测器
            imageRes = R.mipmap.t1_fitting_gas;
        } else if (species == 0x07) {
            // 破碎探测器
            imageRes = R.mipmap.t1_fitting_water;
        } else if (species == 0x08) {
            // 双鉴人体探测器
            imageRes = R.mipmap.t1_fitting_smoke;
        } else if (species == 0x09) {
            // 遥控器
            imageRes = R.mipmap.t1_fitting_remote;
            // These checks run after the species default is set, so 0x91, 0x94 and the remaining
            // 0x9_ codes keep the generic remote image.
            if (getType() == 0x95) {
                imageRes = R.mipmap.t1_fitting_siren;
            } else if (getType() == 0x93) {
                imageRes = R.mipmap.t1_fitting_remote_control;
            } else if (getType() == 0x92) {
                imageRes = R.mipmap.t1_fitting_emergency;
            }
        } else if (species == 0x0A) {
            // 温湿度计
            imageRes = R.mipmap.t1_fitting_water;
        } else {
            // Reached for species 0 (types 0x00–0x0F, or any object whose setType was never
            // called) and for 0x0B–0x0F; 0 is returned instead of a resource id.
            return 0;
        }
        return imageRes;
    }

    /**
     * Mirrors getFittingImageRes branch for branch but with the interconnected drawables. The one
     * mapping that differs is species 0x08, which gets the water image here and the smoke image in
     * the other method.
     */
    public int getFittingImageResHD() {
        int imageRes;
        if (species == 0x01 || species == 0x02) {
            // 探测器
            imageRes = R.mipmap.interconnected_infrared;
            if (getType() == 0x25)
                imageRes = R.mipmap.interconnected_curtain;
        } else if (species == 0x03) {
            // 传感器
            imageRes = R.mipmap.interconnected_magnetic;
        } else if (species == 0x04) {
            // 气体探测器
            imageRes = R.mipmap.interconnected_gas;
        } else if (species == 0x05) {
            // 烟雾探测器
            imageRes = R.mipmap.interconnected_smoke;
        } else if (species == 0x06) {
            // co us气体探测器
            imageRes = R.mipmap.interconnected_gas;
        } else if (species == 0x07) {
            // 破碎探测器
            imageRes = R.mipmap.interconnected_water;
        } else if (species == 0x08) {
            // 双鉴人体探测器
            imageRes = R.mipmap.interconnected_water;
        } else if (species == 0x09) {
            // 遥控器
            imageRes = R.mipmap.interconnected_remote;
            if (getType() == 0x95) {
                imageRes = R.mipmap.interconnected_siren;
            } else if (getType() == 0x93) {
                imageRes = R.mipmap.interconnected_remote_control;
            } else if (getType() == 0x92) {
                imageRes = R.mipmap.interconnected_emergency;
            }
        } else if (species == 0x0A) {
            // 温湿度计
            imageRes = R.mipmap.interconnected_water;
        } else {
            // Returns 0 for the same unmatched species as the non-HD variant.
            return 0;
        }
        return imageRes;
    }

    public String getZigbeeMacAddress() {
        return zigbeeMacAddress;
    }

    /**
     * Uppercases and splits the raw address into two-character groups joined by colons. Example:
     * "00124b0001" becomes "00:12:4B:00:01". A trailing odd character is dropped, a null argument
     * is stored as null, and an input shorter than two characters is stored as an empty string.
     */
    public void setZigbeeMacAddress(String zigbeeMacAddress) {
        // Null is handled before toUpperCase, which would otherwise throw on it.
        if (zigbeeMacAddress == null) {
            this.zigbeeMacAddress = null;
            return;
        }
        // 每两个字符之间插入 ":"
        String macAddress = zigbeeMacAddress.toUpperCase();
        int macAddressLength = macAddress.length();
        StringBuffer formattedMacAddress = new StringBuffer();
        // i marks the exclusive end of each pair, so the loop runs length/2 times. For a length of
        // 5, i takes 2 and 4, and index 4 is never read.
        for (int i = 2; i <= macAddressLength; i += 2) {
            formattedMacAddress.append(macAddress.substring(i - 2, i)).append(":");
        }
        // Every pair appended a colon, so the last one is cut off here. An empty buffer (input
        // length 0 or 1) skips the cut, since substring(0, -1) would throw.
        this.zigbeeMacAddress = formattedMacAddress.length() == 0 ? "" : formattedMacAddress.substring(0, formattedMacAddress.length() - 1);
    }

    public long getAddOn() {
        return addOn;
    }

    public void setAddOn(long addOn) {
        this.addOn = addOn;
    }

    public long getDeleteOn() {
        return deleteOn;
    }

    public void setDeleteOn(long deleteOn) {
        this.deleteOn = deleteOn;
    }

    public int getSirenVolume() {
        return sirenVolume;
    }

    public void setSirenVolume(int sirenVolume) {
        this.sirenVolume = sirenVolume;
    }

    public int getSirenDuration() {
        return this.sirenDuration;
    }

    public void setSirenDuration(int sirenDuration) {
        this.sirenDuration = sirenDuration;
    }

    public boolean isLightSwitch() {
        return lightSwitch;
    }

    public void setLightSwitch(boolean lightSwitch) {
        this.lightSwitch = lightSwitch;
    }

    public boolean isSirenSwitch() {
        return sirenSwitch;
    }

    public void setSirenSwitch(boolean sirenSwitch) {
        this.sirenSwitch = sirenSwitch;
    }

    public boolean isOffNet() {
        return offNet;
    }

    public void setOffNet(boolean offNet) {
        this.offNet = offNet;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    /**
     * Object.clone copies every field, species included, so the copy keeps its derived value
     * without a setType call. All fields are primitives or immutable Strings, so setters on the
     * copy leave the original unchanged. The class implements Cloneable, so the catch branch is
     * not reached and the result is non-null.
     */
    public T1Fitting clone() {
        T1Fitting fitting = null;
        try {
            fitting = (T1Fitting) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return fitting;
    }

    @Override
    public String toString() {
        // Prints the derived species alongside type, but stops at warningDirection, so the
        // temperature and humidity readings do not appear.
        return "T1Fitting{" +
                "devicePartId='" + devicePartId + '\'' +
                ", userId='" + userId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", name='" + name + '\'' +
                ", unDefend=" + unDefend +
                ", awayDefend=" + awayDefend +
                ", homeDefend=" + homeDefend +
                ", masterUnDefend=" + masterUnDefend +
                ", masterAwayDefend=" + masterAwayDefend +
                ", masterHomeDefend=" + masterHomeDefend +
                ", type=" + type +
                ", description='" + description + '\'' +
                ", partCode=" + partCode +
                ", barCode='" + barCode + '\'' +
                ", manufacturerCode=" + manufacturerCode +
                ", manufacturerName='" + manufacturerName + '\'' +
                ", species=" + species +
                ", users='" + users + '\'' +
                ", lowVoltage=" + lowVoltage +
                ", alwaysDefend=" + alwaysDefend +
                ", state=" + state +
                ", position='" + position + '\'' +
                ", dataState=" + dataState +
                ", zigbeeMacAddress='" + zigbeeMacAddress + '\'' +
                ", deleteOn=" + deleteOn +
                ", addOn=" + addOn +
                ", sirenVolume=" + sirenVolume +
                ", sirenDuration=" + sirenDuration +
                ", lightSwitch=" + lightSwitch +
                ", sirenSwitch=" + sirenSwitch +
                ", offNet=" + offNet +
                ", productVersion='" + productVersion + '\'' +
                ", warningDirection=" + warningDirection +
                '}';
    }

    public int getWarningDirection() {
        return warningDirection;
    }

    public void setWarningDirection(int warningDirection) {
        this.warningDirection = warningDirection;
    }

    /**
     * Readings and their min/max bounds are stored exactly as given; this class never compares
     * them or keeps them in order.
     */
    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public float getMaxTemperature() {
        return maxTemperature;
    }

    public void setMaxTemperature(float maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

    public float getMinTemperature() {
        return minTemperature;
    }

    public void setMinTemperature(float minTemperature) {
        this.minTemperature = minTemperature;
    }

    public float getHumidness() {
        return humidness;
    }

    public void setHumidness(float humidness) {
        this.humidness = humidness;
    }

    public float getMaxHumidness() {
        return maxHumidness;
    }

    public void setMaxHumidness(float maxHumidness) {
        this.maxHumidness = maxHumidness;
    }

    public float getMinHumidness() {
        return minHumidness;
    }

    public void setMinHumidness(float minHumidness) {
        this.minHumidness = minHumidness;
    }

    /**
     * Static form for callers that hold only a type code. It derives species from the argument
     * instead of the cached field, so it gives the same result as the instance method on a fitting
     * whose setType received that code. Example: 0x93 gives species 9, then the remote_control
     * image.
     */
    public static int getFittingImageRes(int type) {
        int imageRes;
        byte species = (byte) ((type >> 4) & 0xF);
        if (species == 0x01 || species == 0x02) {
            // 探测器
            imageRes = R.mipmap.t1_fitting_infrared;
            if (type == 0x25)
                imageRes = R.mipmap.t1_fitting_curtain;
        } else if (species == 0x03) {
            // 传感器
            imageRes = R.mipmap.t1_fitting_magnetic;
        } else if (species == 0x04) {
            // 气体探测器
            imageRes = R.mipmap.t1_fitting_gas;
        } else if (species == 0x05) {
            // 烟雾探测器
            imageRes = R.mipmap.t1_fitting_smoke;
        } else if (species == 0x06) {
            // co us气体探测器
            imageRes = R.mipmap.t1_fitting_gas;
        } else if (species == 0x07) {
            // 破碎探测器
            imageRes = R.mipmap.t1_fitting_water;
        } else if (species == 0x08) {
            // 双鉴人体探测器
            imageRes = R.mipmap.t1_fitting_smoke;
        } else if (species == 0x09) {
            // 遥控器
            imageRes = R.mipmap.t1_fitting_remote;
            if (type == 0x95) {
                imageRes = R.mipmap.t1_fitting_siren;
            } else if (type == 0x93) {
                imageRes = R.mipmap.t1_fitting_remote_control;
            } else if (type == 0x92) {
                imageRes = R.mipmap.t1_fitting_emergency;
            }
        } else if (species == 0x0A) {
            // 温湿度计
            imageRes = R.mipmap.t1_fitting_water;
        } else {
            return 0;
        }
        return imageRes;
    }
}
