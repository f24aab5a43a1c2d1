/*
 * Tests the cat-eye video call started from its main screen. CatEye.open seeds a user with one
 * cat-eye on the intercom server and opens its screen, and play starts the call. BrivaroManager's
 * static dynamicUid and mVideoSessionId are polled as the signs that the device session and the
 * video session exist. After every test CatEye.leave pauses any screen still in front, so its
 * listeners and timers stop before the next test.
 */
package com.peldetro.cateye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.peephole.brivaro.BrivaroMainActivity;
import com.peldetro.peephole.brivaro.BrivaroManager;
import com.peldetro.peephole.brivaro.video.BrivaroRealPlayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CatEyeMainTest {

    @After
    public void leave() {
        CatEye.leave();
    }


    /** Android tells the screen its surface is laid out, which starts the call. */
    private static BrivaroRealPlayActivity play(BrivaroMainActivity eye) throws Exception {
        // The fake holder's callbacks are invoked here by hand with a 640 by 480 size. Whatever
        // the screen registered on the video view's holder runs in the order returned by
        // getCallbacks.
        eye.findViewById(R.id.brivaro_Main_PlayIv).performClick();
        BrivaroRealPlayActivity play = Host.next(eye, 2000);
        SurfaceView view = play.findViewById(R.id.brivaroVideo_surfaceview);
        for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceChanged(view.getHolder(), 0, 640, 480);
        }
        return play;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The full call runs only after the device session is up. The title and battery are shown
     * first, and the mute label reading muteOn, waited for up to 8000 ms, marks the live call. A
     * snapshot then gives the saved toast, and the back arrow closes the screen.
     */
    @Test
    public void videoCallOpensSnapsAndCloses() throws Exception {
        BrivaroMainActivity eye = CatEye.open("cat1@example.com", "BID1", true);
        assertTrue(Host.waitFor(() -> BrivaroManager.dynamicUid != null, 5000));
        assertEquals("Front door", text(eye, R.id.brivaro_MainTop_title));
        assertEquals("100%", text(eye, R.id.brivaro_MainBatteryValueTv));
        BrivaroRealPlayActivity play = play(eye);
        assertTrue(Host.waitFor(() -> eye.getString(R.string.brivaro_Realplay_muteOn).equals(text(play, R.id.brivaro_realPlay_muteTv)), 8000));
        assertNotNull(BrivaroManager.mVideoSessionId);
        play.findViewById(R.id.brivaro_realPlay_snapShot).performClick();
        assertEquals(play.getString(R.string.Foscam_Savedmyphotoalbum), ShadowToast.getTextOfLatestToast());
        play.findViewById(R.id.customizedActionbarUpback).performClick();
        assertTrue(play.isFinishing());
        // Finishing alone does not deliver onPause here, so it is called directly. The video
        // session id is expected to be cleared only after this step.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(play);
        assertNull(BrivaroManager.mVideoSessionId);
    }

    /**
     * A snapshot before the video runs is refused. The call then ends when the server reports the
     * device offline. After the record is also marked offline and the main screen resumes, its
     * play button is refused with no screen started.
     */
    @Test
    public void callNeedsALiveViewAndEndsWhenTheDeviceGoesOffline() throws Exception {
        BrivaroMainActivity eye = CatEye.open("cat2@example.com", "BID2", true);
        assertTrue(Host.waitFor(() -> BrivaroManager.dynamicUid != null, 5000));
        BrivaroRealPlayActivity play = play(eye);
        play.findViewById(R.id.brivaro_realPlay_snapShot).performClick();
        assertEquals(play.getString(R.string.NeedStartPreview), ShadowToast.getTextOfLatestToast());
        assertTrue(Host.waitFor(() -> BrivaroManager.mVideoSessionId != null
                && eye.getString(R.string.brivaro_Realplay_muteOn).equals(text(play, R.id.brivaro_realPlay_muteTv)), 8000));
        CatEye.srv.setOnline("BID2", false);
        assertTrue(Host.waitFor(() -> BrivaroManager.mVideoSessionId == null, 3000));
        assertEquals(play.getString(R.string.Brivaro_Main_Video_Close), ShadowToast.getTextOfLatestToast());
        play.finish();
        // The cloud record must agree with the server before the resume. The wait below checks
        // that the manager's device now reads offline.
        CatEye.device.addProperty("isOnline", "false");
        CatEye.resume(eye);
        assertTrue(Host.waitFor(() -> !BrivaroManager.getInstance().getBrivaroDevice().getIsOnline(), 5000));
        eye.findViewById(R.id.brivaro_Main_PlayIv).performClick();
        assertEquals(eye.getString(R.string.t1_operation_failed_offline), ShadowToast.getTextOfLatestToast());
        // No started activity is left queued, so the offline tap opened nothing.
        assertNull(shadowOf(eye).getNextStartedActivity());
    }
}
