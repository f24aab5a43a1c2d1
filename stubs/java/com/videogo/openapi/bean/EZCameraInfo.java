// Stand-in for the com.videogo camera cloud SDK: one camera (channel) of a device.
package com.videogo.openapi.bean;

public class EZCameraInfo {
}
