// Stand-in for the com.videogo camera cloud SDK: a device found online and not yet added.
package com.videogo.openapi.bean;

public class EZProbeDeviceInfo {
}
