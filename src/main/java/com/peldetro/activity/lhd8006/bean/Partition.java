/*
 * Describes one partition of a device as a serializable bean of ints, a name and a nullable delay
 * flag, each with a plain getter and setter; Lhd8006 holds a list of these.
 */
package com.peldetro.activity.lhd8006.bean;

import java.io.Serializable;

public class Partition implements Serializable{

    /**
     * Shares its name with the class; it is a plain int, 0 until set, and nothing here checks that
     * it is unique within a device's list.
     */
    private int partition;

    private String name;

    private int disarm;

    private int defence;

    private int add;

    private int defendState;

    /**
     * A Boolean wrapper, null until set, so unboxing getDelayEnable on a fresh object throws;
     * alarmDelay and dependDelay below are stored whether or not this flag is set.
     */
    private Boolean delayEnable;

    private int alarmDelay;

    private int dependDelay;

    public int getDisarm() {
        return disarm;
    }

    public void setDisarm(int disarm) {
        this.disarm = disarm;
    }

    public int getDefence() {
        return defence;
    }

    public void setDefence(int defence) {
        this.defence = defence;
    }

    public int getAdd() {
        return add;
    }

    public void setAdd(int add) {
        this.add = add;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPartition() {
        return partition;
    }

    public void setPartition(int partition) {
        this.partition = partition;
    }

    public int getDefendState() {
        return defendState;
    }

    public void setDefendState(int defendState) {
        this.defendState = defendState;
    }

    public Boolean getDelayEnable() {
        return delayEnable;
    }

    public void setDelayEnable(Boolean delayEnable) {
        this.delayEnable = delayEnable;
    }

    public int getAlarmDelay() {
        return alarmDelay;
    }

    public void setAlarmDelay(int alarmDelay) {
        this.alarmDelay = alarmDelay;
    }

    public int getDependDelay() {
        return dependDelay;
    }

    public void setDependDelay(int dependDelay) {
        this.dependDelay = dependDelay;
    }
}
