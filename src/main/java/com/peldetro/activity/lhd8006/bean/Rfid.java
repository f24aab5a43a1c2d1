/*
 * Serializable holder for one RFID entry: a numeric key, a name and three ints, with plain
 * accessors and no validation.
 */
package com.peldetro.activity.lhd8006.bean;

import java.io.Serializable;

public class Rfid implements Serializable{

    private int deviceRfidPk;

    private String name;

    private int actionScope;

    /**
     * A bare int; this class does not check it against any Partition's partition value, and it and
     * pgm both start at 0.
     */
    private int partition;

    private int pgm;

    public int getDeviceRfidPk() {
        return deviceRfidPk;
    }

    public void setDeviceRfidPk(int deviceRfidPk) {
        this.deviceRfidPk = deviceRfidPk;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getActionScope() {
        return actionScope;
    }

    public void setActionScope(int actionScope) {
        this.actionScope = actionScope;
    }

    public int getPartition() {
        return partition;
    }

    public void setPartition(int partition) {
        this.partition = partition;
    }

    public int getPgm() {
        return pgm;
    }

    public void setPgm(int pgm) {
        this.pgm = pgm;
    }
}
