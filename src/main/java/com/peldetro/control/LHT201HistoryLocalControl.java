/*
 * Converts a local recording into an .mp4 file beside it, using AlarmStream's transcoder and
 * recreating the transcoder after each completed conversion.
 */
package com.peldetro.control;

import com.peldetro.helper.Lg;
import com.evtebex.ipc.ipcam.AlarmStream;
import com.evtebex.ipc.ipcam.Log.LogUtil;

public class LHT201HistoryLocalControl {
    private static final String TAG = "LHT201HistoryLocalControl";
    private AlarmStream alarmStream;

    public LHT201HistoryLocalControl() {
        init();
    }

    private void init() {
        alarmStream = new AlarmStream();
        // On code 0 the stream stops, and after 1.5 s init installs a fresh AlarmStream and
        // listener. Other codes leave the current instance as it is.
        alarmStream.setTransCodeListener((ret) -> {
            if (ret == 0) {
                Lg.d(TAG, "转码完成！");
                alarmStream.Stop();
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                init();
            }
            return true;
        });
    }

    /**
     * Example: "a/b.ts" becomes "a/b"; a name without a dot is returned unchanged.
     */
    private String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    /**
     * false only when Transcode returns non-zero; completion is reported later through the
     * listener.
     */
    public boolean startTranscode(String path) {
        String newPath = getFileNameNoEx(path) + ".mp4";
        int ret = alarmStream.Transcode(true, path, newPath);
        if (ret != 0) {
            LogUtil.e("Alarm Stream transcode Start Error!ret=" + ret);
            return false;
        }
        return true;
    }
}
