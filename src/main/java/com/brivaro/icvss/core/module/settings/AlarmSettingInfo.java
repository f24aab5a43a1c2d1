/*
 * Six int settings exposed through getters only; no setter or constructor here assigns them, so a
 * fresh instance reads 0 for each.
 */
package com.brivaro.icvss.core.module.settings;

public class AlarmSettingInfo {
    private int senseTime;
    private int sense_sensitivity;
    private int ringtone;
    private int volume;
    private int capture_num;
    private int format;

    public int getSenseTime() { return senseTime; }
    public int getSense_sensitivity() { return sense_sensitivity; }
    public int getRingtone() { return ringtone; }
    public int getVolume() { return volume; }
    public int getCapture_num() { return capture_num; }
    public int getFormat() { return format; }
}
