/*
 * Runs a background loop that asks the native SDK for the next event on the handle held by
 * FoscamDeviceManager and turns three event ids into EventBus posts. SimpleXmlUtil parses the
 * payloads of ids 16 and 782 as XML into PbCloseEvent or PbPlayResultEvent. The payload of id 12
 * is scanned for a stream type digit. Other ids are only logged. FoscamDeviceManager starts the
 * loop with start and ends it with stopEvent.
 */
package com.peldetro.p2p.foscam.event;

import android.os.SystemClock;
import android.util.Log;

import com.fos.sdk.FosEvet_Data;
import com.fos.sdk.FosSdkJNI;
import com.peldetro.p2p.foscam.function.FoscamDeviceManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Polls SDK events for the current handle and posts them on the EventBus.
 */
public class EventThread extends Thread {


    /**
     * Cleared by stopEvent. The loop checks it once per pass, so the thread ends only after the
     * current GetEvent or sleep returns.
     */
    private boolean isRunning = true;

    public EventThread() {
        super("EventThread");
    }

    @Override
    public void run() {

        // One data object is reused for every poll, so each GetEvent call overwrites the previous
        // event's id and data.
        FosEvet_Data event_data = new FosEvet_Data();
        while (isRunning) {
            // The handle is read again on every pass, so a handle replaced in FoscamDeviceManager
            // is used from the next poll on.
            int i = FosSdkJNI.GetEvent(FoscamDeviceManager.getInstance().getFoscamHandler(), event_data);
            if (i == 0) {
                Log.e("FOS", "event_id = " + event_data.id + " " + new String(event_data.data) + " event len = " + new String(event_data.data).length());
                switch (event_data.id) {
                    //断开连接通知
                    case 16: {
                        // The payload is XML; if parsing fails xmlToObject returns null and
                        // nothing is posted.
                        PbCloseEvent event = (PbCloseEvent) SimpleXmlUtil.xmlToObject(new String(event_data.data), PbCloseEvent.class);
                        if (event != null) {
                            EventBus.getDefault().post(event);
                        }
                        break;
                    }
                    //码流类型
                    case 12: {
                        StreamTypeEvent event = new StreamTypeEvent();
                        String streamType = new String(event_data.data);
                        // Digits are tested in the order 0, 1, 2, so text holding both 1 and 2
                        // yields type 1. Text with none of them leaves the type unset, and the
                        // event is still posted.
                        if (streamType.contains("0")) {
                            event.setType(0);
                        } else if (streamType.contains("1")) {
                            event.setType(1);
                        } else if (streamType.contains("2")) {
                            event.setType(2);
                        }
                        EventBus.getDefault().post(event);
                        break;
                    }
                    //回放事件通知
                    case 782: {
                        PbPlayResultEvent event = (PbPlayResultEvent) SimpleXmlUtil.xmlToObject(new String(event_data.data), PbPlayResultEvent.class);
                        if (event != null) {
                            EventBus.getDefault().post(event);
                        }
                        break;
                    }

                }
            } else {
                SystemClock.sleep(1000);
            }
        }
    }

    public void stopEvent() {
        isRunning = false;
    }

}
