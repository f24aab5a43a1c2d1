/*
 * Tests the Ezviz live view in PreviewActivity under Robolectric. Devices are seeded through Cams,
 * and the stream is observed through the EzVideoControl singleton and the EZOpenSDK device info.
 * play() seeds and opens a camera, then waits for preview state 3. The first test exercises
 * talkback, a swipe that becomes a PTZ command, a snapshot into the gallery folder, recording,
 * full screen and the play button. The other tests check that actions are refused before the
 * stream starts, and that a share outside its time window is refused. Cams.closeAll runs after
 * every test.
 */
package com.peldetro.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.activity.video.PreviewActivity;
import com.peldetro.control.EzVideoControl;
import com.ralsanix.ComBase;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EzvizLiveViewTest {

    @After
    public void leave() {
        // Runs after each test, whether it passes or fails.
        Cams.closeAll();
    }

    /**
     * Seeds the camera with the given type and serial, opens it by its list name "Cam " plus
     * serial, and passes 3 s through Cams.pass. It then waits up to 5 s for preview state 3. The
     * wait's result is ignored here, so callers assert the state themselves.
     */
    private static PreviewActivity play(String user, int type, String serial) throws Exception {
        Cams.ezviz(user, type, serial);
        PreviewActivity preview = Cams.open(user, "Cam " + serial);
        Cams.pass(3000);
        Host.waitFor(() -> EzVideoControl.getI().getPreviewState() == 3, 5000);
        return preview;
    }

    @Test
    public void cameraFromTheListPlaysLiveWithTalkPtzSnapshotRecordAndFullScreen() throws Exception {
        PreviewActivity preview = play("13900000011", 1001, "E11000001");
        assertEquals(3, EzVideoControl.getI().getPreviewState());
        // With state 3 reached, the previewCenter overlay is hidden;
        // sharedCameraOutsideItsWindowIsRefused expects it shown.
        assertFalse(preview.findViewById(R.id.previewCenter_Layout).isShown());

        // The same toggle opens and closes voice talk. The open is checked after the talk panel
        // shows, and the close is checked right after the second click.
        preview.findViewById(R.id.ezVideo_LayoutTalkBack).performClick();
        Host.waitFor(() -> preview.findViewById(R.id.previewTalk_Layout).isShown(), 2000);
        assertEquals(EzVideoControl.State.OPEN, EzVideoControl.getI().getVoiceTalkState());
        preview.findViewById(R.id.ezVideo_LayoutTalkBack).performClick();
        assertEquals(EzVideoControl.State.CLOSE, EzVideoControl.getI().getVoiceTalkState());

        View surface = preview.findViewById(R.id.ezVideo_SurfaceView);
        // Touch down at (100,100) and up at (200,110) 100 ms later: 100 px to the right against 10
        // px down, which is expected to record EZPTZCommandRight as the first move.
        long t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 110, 0));
        // The moves list of this serial's device info is held and polled, so commands that arrive
        // after the swipe are seen.
        java.util.List<EZConstants.EZPTZCommand> moves = EZOpenSDK.getInstance().getDeviceInfo("E11000001").moves;
        Host.waitFor(() -> !moves.isEmpty(), 2000);
        assertEquals(EZConstants.EZPTZCommand.EZPTZCommandRight, moves.get(0));

        // The gallery folder is resolved before the capture. After the saved toast, exactly one
        // jpg whose name starts with the serial must be in it.
        File gallery = new File(ComBase.getFilePath(preview));
        preview.findViewById(R.id.ezVideo_layoutCapture).performClick();
        assertTrue(Host.waitFor(() -> ShadowToast.showedToast(preview.getString(R.string.Foscam_Savedmyphotoalbum)), 3000));
        assertEquals(1, gallery.list((d, n) -> n.startsWith("E11000001") && n.endsWith(".jpg")).length);

        preview.findViewById(R.id.ezVideo_recordLayout).performClick();
        // the state turns to Recording on the stream's thread; the hint shows when its message is taken
        assertTrue(Host.waitFor(() -> preview.findViewById(R.id.recordStateLayout).isShown(), 3000));
        assertEquals(EzVideoControl.RecordState.Recording, EzVideoControl.getI().getRecordState());
        // The second click stops recording at once, and a file must then exist at
        // RECORD_FILE_PATH.
        preview.findViewById(R.id.ezVideo_recordLayout).performClick();
        assertEquals(EzVideoControl.RecordState.Close, EzVideoControl.getI().getRecordState());
        assertTrue(new File(EzVideoControl.RECORD_FILE_PATH).isFile());

        preview.findViewById(R.id.ezVideo_FullBt).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, preview.getRequestedOrientation());

        // Pressing play while state 3 holds is expected to move the preview state to 2.
        preview.findViewById(R.id.ezVideo_PlayBt).performClick();
        Host.waitFor(() -> EzVideoControl.getI().getPreviewState() == 2, 2000);
        assertEquals(2, EzVideoControl.getI().getPreviewState());
    }

    @Test
    public void actionsWaitForTheLiveView() throws Exception {
        // The camera is opened without Cams.pass or a state wait, so every action below runs
        // before the stream starts.
        Cams.ezviz("13900000012", 1002, "E11000002");
        PreviewActivity preview = Cams.open("13900000012", "Cam E11000002");
        String need = preview.getString(R.string.NeedStartPreview);
        preview.findViewById(R.id.ezVideo_layoutCapture).performClick();
        // Capture only shows NeedStartPreview. Record and talkback stay unchecked, the record
        // state stays Close, and the gallery folder stays empty.
        assertTrue(ShadowToast.showedToast(need));
        preview.findViewById(R.id.ezVideo_recordLayout).performClick();
        assertFalse(((CheckBox) preview.findViewById(R.id.ezVideo_recordLayout)).isChecked());
        preview.findViewById(R.id.ezVideo_LayoutTalkBack).performClick();
        assertFalse(((CheckBox) preview.findViewById(R.id.ezVideo_LayoutTalkBack)).isChecked());
        assertEquals(EzVideoControl.RecordState.Close, EzVideoControl.getI().getRecordState());
        assertEquals(0, new File(ComBase.getFilePath(preview)).list().length);
    }

    @Test
    public void sharedCameraOutsideItsWindowIsRefused() throws Exception {
        JsonObject d = Cams.ezviz("13900000013", 1002, "E11000003");
        Host.cloud().addAccount("13900000014", Cams.PASSWORD);
        // The share window runs from 0 to 86400, with both repeat values at 0. The test expects
        // the current time to fall outside it, so the preview is refused with NotTimeRange.
        Host.cloud().addShare(d.get("deviceId").getAsInt(), "13900000014",
                "{\"shareStart\":0,\"shareEnd\":86400,\"shareStartRepeat\":0,\"shareEndRepeat\":0}");
        PreviewActivity preview = Cams.open("13900000014", "Cam E11000003");
        Cams.pass(3000);
        // Allows a further 300 ms for the refusal to show before the overlay is read.
        Host.waitFor(() -> false, 300);
        assertTrue(preview.findViewById(R.id.previewCenter_Layout).isShown());
        assertEquals(preview.getString(R.string.NotTimeRange),
                ((TextView) preview.findViewById(R.id.previewCenter_tvTitle)).getText().toString());
        assertTrue(EzVideoControl.getI().getPreviewState() != 3);
        // The settings button stays hidden for the user the camera is shared with.
        assertFalse(preview.findViewById(R.id.ezVideo_setBt).isShown());
    }
}
