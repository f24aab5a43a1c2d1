/*
 * Drives the pan-tilt head of an Ezviz camera through EZOpenSDK. Callers take the shared instance
 * from I() and call onPTZControl with a direction constant, which is mapped to an SDK command and
 * sent from the app's executor rather than the calling thread. Each call sends a start and then,
 * at once, a stop for the same command, so the camera moves one short step per call.
 */
package com.peldetro.control;

import android.os.Handler;

import com.peldetro.helper.Lg;
import com.peldetro.widget.MyExecutors;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZConstants.EZPTZAction;
import com.videogo.openapi.EZConstants.EZPTZCommand;
import com.videogo.openapi.EZOpenSDK;

/**
 * @description: 萤石直播控制云台功能
 */
public class EzvizPTZ {
    private static final String TAG = EzvizPTZ.class.getSimpleName();

    /**
     * Direction codes for onPTZControl's type argument; the switch there matches on exactly these
     * values.
     */
    public static final int ToLeft = 0;
    public static final int ToRight = 1;
    public static final int ToDown = 2;
    public static final int ToUp = 3;
    //currency warning codes  常规告警
    public static final int WaringPTZDisconnent = 380204; // 摄像头连接断开
    //RC warning codes  PTZ警报码
    public static final int WarningPTZUpLimit = 380515; // 到达上限
    public static final int WaringPTZDownLimit = 380516;// 到达下限
    public static final int WarningPTZLeftLimit = 380517; // 到达左边界
    public static final int WarningPTZRightLimit = 380518; //到达右边界


    private static EzvizPTZ instance;

    private EzvizPTZ() {

    }

    /**
     * The instance is created on the first call, and the same object is returned after that.
     */
    public static EzvizPTZ I() {
        if (instance == null) {
            instance = new EzvizPTZ();
        }
        return instance;
    }

    public void onPTZControl(final String deviceSerial, final String ezCameraId, int type, final boolean isStart, Handler handler) {
        EZPTZAction action = isStart ? EZConstants.EZPTZAction.EZPTZActionSTART : EZConstants.EZPTZAction.EZPTZActionSTOP;
        // Left is the fallback: a type outside 0 to 3 matches no case below and still moves the
        // camera left.
        EZPTZCommand ezptzCommand = EZPTZCommand.EZPTZCommandLeft;
        switch (type) {
            case ToLeft:
                Lg.i(TAG, "onEzControlPTZ Left !");
                ezptzCommand = EZPTZCommand.EZPTZCommandLeft;
                break;
            case ToRight:
                Lg.i(TAG, "onEzControlPTZ Right !");
                ezptzCommand = EZPTZCommand.EZPTZCommandRight;
                break;
            case ToDown:
                Lg.i(TAG, " onEzControlPTZ Down !");
                ezptzCommand = EZPTZCommand.EZPTZCommandDown;
                break;
            case ToUp:
                Lg.i(TAG, " onEzControlPTZ UP !");
                ezptzCommand = EZPTZCommand.EZPTZCommandUp;
                break;
        }

        Lg.i(TAG, "EZPTZCommand :" + ezptzCommand);
        // The anonymous Runnable can only capture effectively final locals, and ezptzCommand is
        // reassigned in the switch, so a final copy is taken.
        final EZPTZCommand finalEzptzCommand = ezptzCommand;
        Runnable myRunnable = new Runnable() { // 创建一个Runnable对象
            public void run() {
                try {
                    // Runs on the executor thread, so the blocking SDK calls stay off the caller's
                    // thread; speed 1 goes to both calls. Integer.valueOf needs ezCameraId to be a
                    // decimal integer string.
                    boolean b = EZOpenSDK.getInstance().controlPTZ(deviceSerial, Integer.valueOf(ezCameraId), finalEzptzCommand, EZPTZAction.EZPTZActionSTART, 1);
                    Lg.i(TAG, "controlPTZ Start result :" + b);
                    // The stop follows the start whatever the start result was, so the camera only
                    // moves between the two requests.
                    boolean b1 = EZOpenSDK.getInstance().controlPTZ(deviceSerial, Integer.valueOf(ezCameraId), finalEzptzCommand, EZPTZAction.EZPTZActionSTOP, 1);
                    Lg.i(TAG, "controlPTZ Stop result :" + b1);
                } catch (BaseException e) {
                    e.printStackTrace();
                }

            }
        };
        MyExecutors.getInstace().submit(myRunnable);

    }

}
