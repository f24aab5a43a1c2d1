// Stand-in for the com.fos.sdk camera library: a record search (times in the camera's local seconds).
package com.fos.sdk;

public class SearchRecordPara {
    public String recordPath;
    public int recordType;
    public int startTime;
    public int endTime;
    public int startNo;
}
