/*
 * Covers Foscam live view opened from the device list for cameras seeded by Cams.foscam. play lets
 * delayed messages run for 600 ms and then waits for the loading image to hide. The tests check
 * that a working camera takes snapshots, records, talks and turns on a swipe, and that a wrong
 * camera password leaves the play control up. A share whose window the test expects to exclude now
 * is refused with NotTimeRange.
 */
package com.peldetro.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fos.sdk.FosSdkJNI;
import com.google.gson.JsonObject;
import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.p2p.foscam.function.FoscamRealPlayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class FoscamLiveViewTest {

    @After
    public void leave() {
        Cams.closeAll();
    }

    /** Opens the seeded camera from the device list and waits for its live view. */
    static FoscamRealPlayActivity play(String user, String uid) throws Exception {
        FoscamRealPlayActivity play = Cams.open(user, "Cam " + uid);
        Cams.pass(600);
        View loading = play.findViewById(R.id.foscamRealplayLoadingIv);
        Host.waitFor(() -> !loading.isShown(), 5000);
        return play;
    }

    /**
     * Checks only this view's own visibility, unlike isShown, which also needs every parent
     * visible.
     */
    static boolean shown(android.app.Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void cameraFromTheListLogsInPlaysTalksRecordsAndTurns() throws Exception {
        Cams.foscam("13900000041", 1103, "FOSC00000041");
        FoscamRealPlayActivity play = play("13900000041", "FOSC00000041");
        assertFalse(play.findViewById(R.id.foscamRealplayLoadingIv).isShown());
        assertFalse(play.findViewById(R.id.center_playControl).isShown());

        play.findViewById(R.id.foscam_realPlay_snapShot).performClick();
        assertTrue(Host.waitFor(() -> play.getString(R.string.Foscam_Savedmyphotoalbum).equals(ShadowToast.getTextOfLatestToast()), 3000));

        play.findViewById(R.id.foscam_realPlay_recording).performClick();
        assertTrue(Host.waitFor(() -> shown(play, R.id.foscam_talkandreocrdstatus_recordlayout), 3000));
        TextView time = play.findViewById(R.id.foscam_recordState_tvTitle);
        // The record timer must reach "00:02" before the second tap stops recording and hides the
        // record layout.
        assertTrue(Host.waitFor(() -> "00:02".equals(time.getText().toString()), 3000));
        play.findViewById(R.id.foscam_realPlay_recording).performClick();
        assertTrue(Host.waitFor(() -> !shown(play, R.id.foscam_talkandreocrdstatus_recordlayout), 3000));

        View talk = play.findViewById(R.id.foscam_realPlay_talk);
        long t = SystemClock.uptimeMillis();
        // A down event followed by a long click starts talking; the up event must hide the talk
        // layout at once, checked with no wait.
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        talk.performLongClick();
        assertTrue(Host.waitFor(() -> shown(play, R.id.foscam_talkandreocrdstatus_talklayout), 3000));
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 5, 5, 0));
        assertFalse(shown(play, R.id.foscam_talkandreocrdstatus_talklayout));

        View surface = play.findViewById(R.id.ezVideo_SurfaceView);
        // A 100 px downward drag on the surface; exactly two moves, 1 and 9 in either order, must
        // reach FosSdkJNI for this uid.
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200, 0));
        assertTrue(Host.waitFor(() -> FosSdkJNI.moves("FOSC00000041").size() == 2, 2000));
        assertEquals(new HashSet<>(Arrays.asList(1, 9)), new HashSet<>(FosSdkJNI.moves("FOSC00000041")));

        play.findViewById(R.id.ezVideo_PlayBt).performClick();
        // Either the center play control appears or the surface hides.
        assertTrue(Host.waitFor(() -> play.findViewById(R.id.center_playControl).isShown() || !play.findViewById(R.id.ezVideo_SurfaceView).isShown(), 3000));
    }

    @Test
    public void wrongCameraPasswordShowsTheFailureAndControlsWait() throws Exception {
        JsonObject d = Cams.foscam("13900000042", 1101, "FOSC00000042");
        // The cloud record now gives "wrong" while the camera was created with fos123, so login to
        // the camera fails.
        d.addProperty("p2pPassword", "wrong");
        FoscamRealPlayActivity play = Cams.open("13900000042", "Cam FOSC00000042");
        Cams.pass(600);
        assertTrue(Host.waitFor(() -> shown(play, R.id.center_playControl), 5000));
        assertFalse(shown(play, R.id.foscamRealplayLoadingIv));
        play.findViewById(R.id.foscam_realPlay_snapShot).performClick();
        // Before preview starts, a snapshot tap is refused at once with NeedStartPreview.
        assertEquals(play.getString(R.string.NeedStartPreview), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharedCameraOutsideItsWindowIsRefused() throws Exception {
        JsonObject d = Cams.foscam("13900000043", 1101, "FOSC00000043");
        Host.cloud().addAccount("13900000044", Cams.PASSWORD);
        // Shares the camera with a second account using a window the test expects to exclude now;
        // the screen must show NotTimeRange, keep the play control up and hide settings.
        Host.cloud().addShare(d.get("deviceId").getAsInt(), "13900000044",
                "{\"shareStart\":0,\"shareEnd\":86400,\"shareStartRepeat\":0,\"shareEndRepeat\":0}");
        FoscamRealPlayActivity play = Cams.open("13900000044", "Cam FOSC00000043");
        Cams.pass(600);
        assertEquals(play.getString(R.string.NotTimeRange), ((TextView) play.findViewById(R.id.foscamRealPlayRemind)).getText().toString());
        assertTrue(shown(play, R.id.foscamRealPlayRemind));
        assertTrue(shown(play, R.id.center_playControl));
        assertFalse(shown(play, R.id.foscam_realPlay_setBt));
    }
}
