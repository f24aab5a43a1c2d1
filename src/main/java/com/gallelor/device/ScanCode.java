package com.gallelor.device;

/*扫码枪的方式*/
public class ScanCode {

    /* 用户进行扫码枪扫描设备载体上的二维码，获得唯一ID；
     * E-手机APP配网：Device Mac —Mac is 18 bytes( 长度最大为18字节)；如00:40:0A:00:01:89
     * 非E端配网（蓝牙或局域网等）：设备的虚拟id号—长度最大为18字节，不能有特殊字符*/

    private String manufacturerCode = "LH";  //厂商代码
    /**
     * Nothing here limits the value to 0-7; IotpQRCode.isLegal performs that check.
     */
    private int mainType;  //0~7  对应:门锁、网关、空开、墙开、插座、传感器、摄像头、其它.
    /**
     * Defaults to "01", which is one of the gateway subtypes that IotpQRCode accepts.
     */
    private String subType = "01"; //门锁：00：普通，1：猫眼 ；网关：00：普通，01:中心网关，03标签基站 ；空开：普通为0 ；插座：1：计量，普通为0 ；墙壁开光：无，默认为0 ；传感器：1：电柜 ；---摄像头：1:IOS、 2:Android、3:双平台   其它：0
    /**
     * Corresponds to the main-features digit of the QR code, which IotpQRCode accepts only in the
     * range 0-5.
     */
    private int mainDevicePara = 0;  //主设备特征，无0 ； 门锁：   1：人体，2：门磁，3：IOS， 4：Android； 其它：0；
    /**
     * GalleLorDriver only handles type 2.
     */
    private int wifiType;   //配网类型
    /**
     * In a 19-character QR code this ID is the last 12 characters, for example a MAC written
     * without colons.
     */
    private String id;   // 设备唯一id

    public void setManufacturerCode(String manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }

    public String getManufacturerCode() {
        return manufacturerCode;
    }

    public void setMainType(int mainType) {
        this.mainType = mainType;
    }

    public int getMainType() {
        return mainType;
    }

    public void setMainDevicePara(int mainDevicePara) {
        this.mainDevicePara = mainDevicePara;
    }

    public int getMainDevicePara() {
        return mainDevicePara;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setWifiType(int wifiType) {
        this.wifiType = wifiType;
    }

    public int getWifiType() {
        return wifiType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getSubType() {
        return subType;
    }
}
