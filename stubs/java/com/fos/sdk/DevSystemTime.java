// Stand-in for the com.fos.sdk camera library: the time settings sent to a camera.
package com.fos.sdk;

public class DevSystemTime {
    public int timeSource;
    public String ntpServer;
    public int dateFormat;
    public int timeFormat;
    public int timeZone;
    public int isDst;
    public int year;
    public int mon;
    public int day;
    public int hour;
    public int minute;
    public int sec;
}
