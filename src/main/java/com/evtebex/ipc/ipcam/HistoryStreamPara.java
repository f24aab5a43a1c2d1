/*
 * Public fields describing a recorded-stream request: channel, disk group, stream type, start
 * time, and an end time governed by dwEnableEndTime.
 */
package com.evtebex.ipc.ipcam;

public class HistoryStreamPara {
	public int dwChannel;
	public int dwDiskGroup; /* 硬盘组 */
	public int eStreamType; /* 码流类型 */
	public String cBeginTime; /* 开始时间 */
	public int dwEnableEndTime; /* 是否设停止时间 */
	public String cEndTime; /* 停止时间 */
}
