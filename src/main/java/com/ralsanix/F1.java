/*
 * Extends CommonDevice with alarm settings: a defend state, siren volume, siren duration and
 * sensibility, two authorization flags, and the states of a receptor and a projector module.
 * Defaults are volume 3, duration 5, sensibility 1 and both module states 1, while defendState
 * starts at 0. Setters accept any value without range checks.
 */
package com.ralsanix;

/**
 * 报警设备
 */
public class F1 extends CommonDevice {

    private int defendState;
    /** 音量 */
    private int sirenVolume = 3;
    /** 音长 */
    private int sirenDuration = 5;
    /** 灵敏度 */
    private int sensibility = 1;

    //联网报警的属性
    private boolean authAlarmPush;
    /**
     * Both authorization flags start false, so neither holds until its setter is called with true.
     */
    private boolean authDefendControl;

    //报警设备的扩展模块
    private int receptorState = 1;//接收器
    private int projectorState = 1;//投影器
    
    public int getDefendState()
    {
    	return defendState;
    }

    public void setDefendState(int defendState)
    {
    	this.defendState = defendState;
    }
    public int getSirenVolume() {
        return sirenVolume;
    }
    public void setSirenVolume(int sirenVolume) {
        this.sirenVolume = sirenVolume;
    }
    public int getSirenDuration() {
        return sirenDuration;
    }
    public void setSirenDuration(int sirenDuration) {
        this.sirenDuration = sirenDuration;
    }
    public int getSensibility() {
        return sensibility;
    }
    public void setSensibility(int sensibility) {
        this.sensibility = sensibility;
    }

    public boolean isAuthAlarmPush() {
        return authAlarmPush;
    }

    public void setAuthAlarmPush(boolean authAlarmPush) {
        this.authAlarmPush = authAlarmPush;
    }

    public boolean isAuthDefendControl() {
        return authDefendControl;
    }

    public void setAuthDefendControl(boolean authDefendControl) {
        this.authDefendControl = authDefendControl;
    }

    public int getReceptorState() {
        return receptorState;
    }

    public void setReceptorState(int receptorState) {
        this.receptorState = receptorState;
    }

    public int getProjectorState() {
        return projectorState;
    }

    public void setProjectorState(int projectorState) {
        this.projectorState = projectorState;
    }
}
