// Stand-in for the com.fos.sdk camera library: one page of a camera's record file names.
package com.fos.sdk;

public class RecordList {
    public int totalCnt;
    public int curCnt;
    public String[] recordInfo;
}
