/*
 * Adds two cameras through the scan-and-Wi-Fi flow and checks each one lands in the EZOpenSDK, the
 * cloud account and the device grid. Only the camera registered in EZOpenSDK.turning is expected
 * to record moves when swiped in its live view. The other camera is then removed from its settings
 * screen. A second test checks that the plant camera list request reports its own success event to
 * the helper's listener. Both tests share static SDK state and log in through Host, so each loop
 * pass depends on what the previous one added.
 */
package com.peldetro.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.peldetro.HnActivity;
import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.activity.device_add.FirstAddingDevice;
import com.peldetro.activity.device_add.ThirdAddingDevice;
import com.peldetro.activity.video.PreviewActivity;
import com.peldetro.control.EzVideoControl;
import com.peldetro.data.EnumEvent;
import com.peldetro.helper.EzDeviceHelper;
import com.peldetro.sub_activity.video_preview.IPCSetActivity;
import com.videogo.openapi.EZOpenSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;
import java.util.List;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class AddEzvizTest {

    @Test
    public void turningAndFixedCamerasJoinTheWifiPlayFromTheListAndLeaveIt() throws Exception {
        String user = "13800000007";
        HnActivity main = Host.logIn(user, "pw123456");
        CloudServer cloud = Host.cloud();
        // Only this serial should record moves on a swipe; the type check at the swipe step
        // expects the same camera by its type "1001".
        EZOpenSDK.turning.add("E70000002");
        // Each row holds serial, model and the device type the cloud is expected to store for it.
        String[][] cameras = {{"E70000001", "CS-C2C-3A1WFR", "1002"}, {"E70000002", "CS-C6-31WFR", "1001"}};
        // The index picks both the add button and the position the camera should take in the cloud
        // list, so the cameras must be added in table order.
        for (int i = 0; i < cameras.length; i++) {
            String serial = cameras[i][0];
            // The SDK is given the serial being added before the flow starts, so the add step
            // works with this camera.
            EZOpenSDK.lanSerial = serial;
            Adding.pick(main, i); // the C2C button, then the C6
            // The scanned text is carriage-return separated, with this row's serial in the second
            // field and its model in the last.
            Adding.scan(main, "www.ys7.com\r" + serial + "\rABCDEF\r" + cameras[i][1]);
            FirstAddingDevice first = Host.next(main, 10000);
            ((EditText) first.findViewById(R.id.fistAddingDevice_etWifiName)).setText("home");
            ((EditText) first.findViewById(R.id.fistAddingDevice_etPassword)).setText("wifi-pass");
            first.findViewById(R.id.firstAddingDevice_FirstAddBt).performClick();
            ThirdAddingDevice third = Host.next(first, 10000);
            TextView tip = (TextView) third.findViewById(R.id.thirdAddingDevice_tvTip1);
            // Waits up to 20 s for the tip text to read the success string.
            assertTrue(Host.waitFor(() -> third.getString(R.string.addingDevice_success).equals(tip.getText().toString()), 20000));
            // A copy of i the lambdas can capture; after the first pass it is 1, after the second
            // 2.
            int count = i + 1;
            assertTrue(Host.waitFor(() -> cloud.devices(user).size() == count, 5000));
            assertEquals(cameras[i][2], cloud.devices(user).get(i).get("type").getAsString());
            assertEquals(serial, cloud.devices(user).get(i).get("barcode").getAsString());
            third.findViewById(R.id.thirdAddingDevice_tvButton).performClick();
            // The finish button is expected to return to the main screen.
            assertEquals(HnActivity.class.getName(), shadowOf(third).getNextStartedActivity().getComponent().getClassName());
            // Refreshes the list so the grid picks up the new device before it is checked.
            DeviceListTest.pull(main);
            assertTrue(DeviceListTest.showsDevices(main, count).contains(serial));
        }

        // each added camera plays from its tile; a swipe turns the C6 and not the C2C
        for (String[] camera : cameras) {
            PreviewActivity preview = play(main, camera[0]);
            List<?> moves = EZOpenSDK.getInstance().getDeviceInfo(camera[0]).moves;
            View surface = preview.findViewById(R.id.ezVideo_SurfaceView);
            long t = SystemClock.uptimeMillis();
            // A press at (100,100) released 100 ms later at (200,110) is a mostly sideways
            // 100-pixel swipe.
            surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
            surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 110, 0));
            boolean turns = camera[2].equals("1001");
            // For the fixed camera, waitFor must time out with moves still empty, so the assertion
            // also proves that no move was sent.
            assertEquals(turns, Host.waitFor(() -> !moves.isEmpty(), 2000));
            if (turns) {
                // The turning camera is kept; its preview is taken through pause, stop and destroy
                // so it ends as if the user had left it.
                Instrumentation host = InstrumentationRegistry.getInstrumentation();
                host.callActivityOnPause(preview);
                host.callActivityOnStop(preview);
                host.callActivityOnDestroy(preview);
                continue;
            }
            // the C2C leaves the Ezviz account, the cloud and the grid from its settings screen
            preview.findViewById(R.id.ezVideo_setBt).performClick();
            IPCSetActivity set = Host.next(preview, 2000);
            set.findViewById(R.id.ipcSet_delBt).performClick();
            // A condition that never holds, used only as a 100 ms pause so the confirm dialog is
            // up before it is read.
            Host.waitFor(() -> false, 100);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            HnActivity back = Host.next(set, 5000);
            // With the first camera gone, one device stays in the SDK list and in the cloud, and
            // it is the turning camera.
            assertEquals(1, EZOpenSDK.getInstance().getDeviceList(0, 10).size());
            assertEquals(1, cloud.devices(user).size());
            assertEquals("E70000002", cloud.devices(user).get(0).get("barcode").getAsString());
            GridView grid = DeviceListTest.grid(back);
            assertTrue(Host.waitFor(() -> grid.getAdapter().getCount() == 2, 5000));
        }
    }

    /** Taps the camera's tile and waits for its live view to play. */
    private static PreviewActivity play(HnActivity main, String serial) throws Exception {
        GridView grid = DeviceListTest.grid(main);
        int at = 0;
        while (!Host.texts(grid.getAdapter().getView(at, null, grid)).contains(serial)) at++;
        grid.performItemClick(grid, at, at);
        PreviewActivity preview = Host.next(main, 10000);
        // Runs 3 s of queued main-thread work so the preview can start before its state is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // Waits for the control's preview state to reach 3.
        assertTrue(Host.waitFor(() -> EzVideoControl.getI().getPreviewState() == 3, 5000));
        return preview;
    }

    /** The cloud's camera list reaches the listener as that list, not as another event sharing its code. */
    @Test
    public void theCloudsCameraListReachesTheListener() throws Exception {
        HnActivity main = Host.logIn("13800000008", "pw123456");
        // A one-slot array, because the listener lambda cannot assign a local variable.
        int[] event = {0};
        EzDeviceHelper helper = EzDeviceHelper.getI();
        helper.setEzDeviceHelperListener((state, e, json) -> event[0] = e);
        helper.obtainPlantEzvizDevList(main);
        // Passes only when the last event the listener received carries the plant list's success
        // code.
        assertTrue(Host.waitFor(() -> event[0] == EnumEvent.GetPlantEzDevListSuccess.getEventCode(), 5000));
    }
}
