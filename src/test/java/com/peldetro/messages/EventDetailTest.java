/*
 * Opens EventDetailedActivity with a T1Event in its "event" extra, then checks how the event's
 * pictures and videos are laid out, loaded and played. The open helper builds an event of type
 * 41021, stamped with the current time in seconds. It marks pictures or videos as present only
 * when their path string is non-null. Media URLs come from Pictures.url. connectDownloadService
 * must run before a video tap so the download library's bind finds a service.
 */
package com.peldetro.messages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import android.support.design.widget.TabLayout;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.helper.UserManageHelper;
import com.peldetro.sub_activity.t1.EventDetailedActivity;
import com.ralsanix.T1Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** One event's detail (EventDetailedActivity as the message lists start it): its pictures and videos. */
@RunWith(RobolectricTestRunner.class)
public class EventDetailTest {

    static EventDetailedActivity open(int id, String pictures, String videos) {
        T1Event e = new T1Event();
        e.setEventRecordId(id);
        e.setType(41021);
        e.setTriggerType(1);
        // The alarm time is in seconds, not milliseconds.
        e.setAlarmTime(System.currentTimeMillis() / 1000);
        e.setHasImage(pictures != null);
        if (pictures != null) e.setImagePath(pictures);
        e.setHasVideo(videos != null);
        if (videos != null) e.setVideoPath(videos);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventDetailedActivity.class);
        intent.putExtra("event", e);
        return Host.open(EventDetailedActivity.class, intent);
    }

    /** As Android would, hands the download library's service to the app when it binds to it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void connectDownloadService() {
        Class type = FileDownloadService.SeparateProcessService.class;
        // Robolectric builds and creates the service so that onBind runs on a live instance; the
        // binder it returns is what a bind to that component receives.
        Service service = (Service) Robolectric.buildService(type).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), type), service.onBind(new Intent()));
    }

    @Test
    public void aVideoDownloadsOnTapAndThenPlays() throws Exception {
        // With only a video, the tab bar and picture layout are GONE and the video list is the
        // only visible part.
        EventDetailedActivity detail = open(7001, null, Pictures.url("v.mp4"));
        ListView videos = detail.findViewById(R.id.video_layout);
        assertEquals(View.GONE, detail.findViewById(R.id.my_tab).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.pic_layout).getVisibility());
        assertEquals(View.VISIBLE, videos.getVisibility());

        connectDownloadService();
        // The first tap on play downloads to a path built from the user id, the event id 7001 and
        // index 0. The file must have content within 8 s.
        videos.getChildAt(0).findViewById(R.id.play).performClick();
        File file = new File(Environment.getExternalStorageDirectory(), "hn/userDate/" + UserManageHelper.getUserId() + "/event_7001_video_0.mp4");
        assertTrue(Host.waitFor(() -> file.length() > 0, 8000));
        // Once the file exists, the same button starts an ACTION_VIEW for "video/mp4" on that
        // local file instead of downloading again.
        videos.getChildAt(0).findViewById(R.id.play).performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertEquals(file.getPath(), play.getData().getPath());
    }

    @Test
    public void aFailedCaptureShowsTheFailureImageABrokenLinkNoPictureAndTabsSwitchToTheVideos() throws Exception {
        // The picture string joins a URL that the local server answers with 404 and a
        // CAPTURE_FAILED entry, separated by a comma.
        EventDetailedActivity detail = open(7002, Pictures.url("missing.png") + ",CAPTURE_FAILED", Pictures.url("w.mp4"));
        ViewGroup pics = (ViewGroup) detail.findViewById(R.id.event_pic).getParent();
        Host.waitFor(() -> false, 1500);
        int failed = 0;
        // No image view may hold a TransitionDrawable, the form Pictures.shown waits for as a
        // loaded picture, and exactly one may show pic_fail.
        for (int i = 0; i < pics.getChildCount(); i++) {
            android.graphics.drawable.Drawable shown = ((ImageView) pics.getChildAt(i)).getDrawable();
            assertFalse(shown instanceof android.graphics.drawable.TransitionDrawable);
            if (shown != null && shadowOf(shown).getCreatedFromResId() == R.mipmap.pic_fail) failed++;
        }
        assertEquals(1, failed);
        // A failed picture must not close the screen.
        assertFalse(detail.isFinishing());
        TabLayout tabs = detail.findViewById(R.id.my_tab);
        // With both pictures and videos there are two tabs; selecting index 1 swaps the picture
        // layout for the video list.
        assertEquals(2, tabs.getTabCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.pic_layout).getVisibility());
        tabs.getTabAt(1).select();
        assertEquals(View.GONE, detail.findViewById(R.id.pic_layout).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.video_layout).getVisibility());
    }
}
