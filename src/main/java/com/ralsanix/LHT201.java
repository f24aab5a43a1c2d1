/*
 * Extends T1 with per-device playback, talk and video state, a quality level, an upgrade address
 * and port, a tutk serial string and three permission flags, each kept in a plain field with a
 * getter and setter. Its only logic is getName, which stores a fixed default name for type 4 when
 * no name is set.
 */
package com.ralsanix;

import android.text.TextUtils;

public class LHT201 extends T1 {

    /**
     * Before any setter runs, playState is -1, voice is true, talk and video are 0, and quality is
     * 6.
     */
    private int playState = -1; //播放状态
    private boolean voice = true; //声音状态
    private int talk = 0;  //对讲状态
    private int video = 0; //画面状态
    private int quality = 6; //清晰度
    private String upgradeAddress; //升级地址
    private int upgradePort; //升级端口
    private String tutkSn; //tutk sn序列号
    private boolean authIpcPreview; //预览权限
    private boolean authIpcPlayback; //回放权限
    private boolean authIpcTalk; //对讲权限

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public boolean isVoice() {
        return voice;
    }

    public void setVoice(boolean voice) {
        this.voice = voice;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getTalk() {
        return talk;
    }

    public void setTalk(int talk) {
        this.talk = talk;
    }

    public int getVideo() {
        return video;
    }

    public void setVideo(int video) {
        this.video = video;
    }

    public String getUpgradeAddress() {
        return upgradeAddress;
    }

    public void setUpgradeAddress(String upgradeAddress) {
        this.upgradeAddress = upgradeAddress;
    }

    public int getUpgradePort() {
        return upgradePort;
    }

    public void setUpgradePort(int upgradePort) {
        this.upgradePort = upgradePort;
    }

    public String getTutkSn() {
        return tutkSn;
    }

    public void setTutkSn(String tutkSn) {
        this.tutkSn = tutkSn;
    }

    public boolean isAuthIpcPreview() {
        return authIpcPreview;
    }

    public void setAuthIpcPreview(boolean authIpcPreview) {
        this.authIpcPreview = authIpcPreview;
    }

    public boolean isAuthIpcPlayback() {
        return authIpcPlayback;
    }

    public void setAuthIpcPlayback(boolean authIpcPlayback) {
        this.authIpcPlayback = authIpcPlayback;
    }

    public boolean isAuthIpcTalk() {
        return authIpcTalk;
    }

    public void setAuthIpcTalk(boolean authIpcTalk) {
        this.authIpcTalk = authIpcTalk;
    }

    @Override
    public String getName() {
        // TextUtils.isEmpty counts both null and the empty string as missing, so either one leads
        // into the fallback.
        if (TextUtils.isEmpty(super.getName())) {
            switch (getType()) {
                case 4:
                    // Writes the default into the inherited name rather than only returning it, so
                    // later calls find a non-empty name and skip this branch. For any other type,
                    // the null or empty name is returned as it is.
                    super.setName("LHT201");
                    break;
            }
        }
        return super.getName();
    }
}
