/*
 * Serializable holder of a camera's id, name, device serial and channel number.
 */
package com.peldetro.widget;

import java.io.Serializable;

/**
 *萤石摄像头信息
 */

public class MyEzCameraInfo implements Serializable{
	private String cameraId;
	private String cameraName;
	private String deviceSerial;
	private String channelNo;
}
