/*
 * Holds lid, devId and oid strings, a state int, two type-and-number pairs (p1Type with p1Num,
 * p2Type with p2Num), and long time and create. lid, devId, oid and create have setters only;
 * state, both pairs and time have getters and setters.
 */
package com.brivaro.icvss.core.module.zigbee;

public class ZigbeeLockInfo {
    private String lid;
    private String devId;
    private String oid;
    private int state;
    private int p1Type;
    private int p1Num;
    private int p2Type;
    private int p2Num;
    private long time;
    private long create;

    public void setLid(String lid) { this.lid = lid; }
    public void setDevId(String devId) { this.devId = devId; }
    public void setOid(String oid) { this.oid = oid; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public int getP1Type() { return p1Type; }
    public void setP1Type(int p1Type) { this.p1Type = p1Type; }
    public int getP1Num() { return p1Num; }
    public void setP1Num(int p1Num) { this.p1Num = p1Num; }
    public int getP2Type() { return p2Type; }
    public void setP2Type(int p2Type) { this.p2Type = p2Type; }
    public int getP2Num() { return p2Num; }
    public void setP2Num(int p2Num) { this.p2Num = p2Num; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public void setCreate(long create) { this.create = create; }
}
