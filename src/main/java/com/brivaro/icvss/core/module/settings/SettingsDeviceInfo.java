/*
 * A getter-only holder of device status: alarm, battery and battery_status, storage total and free
 * as longs, db_light, the wifi_config text and wifi_level, software and hardware version strings,
 * and the doorbell ring number and name. Nothing in the class assigns the fields, so a fresh
 * instance reads 0 for numbers and null for strings.
 */
package com.brivaro.icvss.core.module.settings;

public class SettingsDeviceInfo {
    private int alarm;
    private int battery;
    private int battery_status;
    private long storage_total;
    private long storage_free;
    private int db_light;
    private String wifi_config;
    private int wifi_level;
    private String version_sw;
    private String version_hw;
    private int doorbell_ring;
    private String doorbell_ring_name;

    public int getAlarm() { return alarm; }
    public int getBattery() { return battery; }
    public int getBattery_status() { return battery_status; }
    public long getStorage_total() { return storage_total; }
    public long getStorage_free() { return storage_free; }
    public int getDb_light() { return db_light; }
    public String getWifi_config() { return wifi_config; }
    public int getWifi_level() { return wifi_level; }
    public String getVersion_sw() { return version_sw; }
    public String getVersion_hw() { return version_hw; }
    public int getDoorbell_ring() { return doorbell_ring; }
    public String getDoorbell_ring_name() { return doorbell_ring_name; }
}
