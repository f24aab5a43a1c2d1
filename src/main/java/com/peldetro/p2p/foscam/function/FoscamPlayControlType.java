package com.peldetro.p2p.foscam.function;

/**
 * FOS播放的几种状态
 * PLAY : 开始播放
 * PAUSE : 暂停播放
 * STOP : 停止播放
 */
public enum FoscamPlayControlType{
    /**
     * Used as the control argument of RealPlayPresenter.realPlayControl.
     */
    PLAY,PAUSE,STOP;
}
