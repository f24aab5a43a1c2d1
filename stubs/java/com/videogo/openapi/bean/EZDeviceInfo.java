// Stand-in for the com.videogo camera cloud SDK: a device of the account (online, one camera).
package com.videogo.openapi.bean;

import com.videogo.openapi.EZConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EZDeviceInfo {
    private final String deviceSerial;
    private String deviceName;
    private final boolean supportPTZ;
    private final List<EZCameraInfo> cameraInfoList = Collections.singletonList(new EZCameraInfo());
    /** The steps the camera has turned, in order. */
    public final List<EZConstants.EZPTZCommand> moves = new ArrayList<>();

    public EZDeviceInfo(String deviceSerial, boolean supportPTZ) {
        this.deviceSerial = deviceSerial;
        this.deviceName = deviceSerial;
        this.supportPTZ = supportPTZ;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getStatus() {
        // Fixed at 1 (online) here; the real SDK gives each device's own status.
        return 1;
    }

    public boolean isSupportPTZ() {
        return supportPTZ;
    }

    public List<EZCameraInfo> getCameraInfoList() {
        return cameraInfoList;
    }
}
