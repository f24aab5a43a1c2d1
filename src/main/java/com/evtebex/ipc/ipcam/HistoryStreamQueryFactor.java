package com.evtebex.ipc.ipcam;

/**
 * What a history query asks for; times are "YYYYMMDDHHMMSS".
 */
public class HistoryStreamQueryFactor {
    /**
     * The times are plain strings, so nothing here checks their format.
     */
    public int dwChannel;
    public int dwDiskGroup;
    public int eStreamType;
    public String cBeginTime;
    public String cEndTime;
}
