/*
 * Data holder for a playback result that EventThread fills from the XML of SDK event 782 through
 * SimpleXmlUtil and posts on the EventBus. Simple XML treats each @Element as required by default,
 * so a payload missing any of the five child elements fails to parse and no event is posted.
 */
package com.peldetro.p2p.foscam.event;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class PbPlayResultEvent {

    @Element
    private int result;
    @Element
    private int videoWidth;
    @Element
    private int videoHeight;
    @Element
    private int totalFrame;
    @Element
    private int totalTime;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getTotalFrame() {
        return totalFrame;
    }

    public void setTotalFrame(int totalFrame) {
        this.totalFrame = totalFrame;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }
}
