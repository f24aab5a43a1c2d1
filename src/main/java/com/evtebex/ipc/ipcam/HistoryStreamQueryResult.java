package com.evtebex.ipc.ipcam;

/**
 * One recording found by a history query, filled by native code; times are "YYYYMMDDHHMMSS".
 */
public class HistoryStreamQueryResult {
    /**
     * Passed to QueryNext, which fills it in place.
     */
    public int dwChannel;
    public int eStreamType;
    public String cBeginTime;
    public String cEndTime;
    public int dwStreamSize;
}
