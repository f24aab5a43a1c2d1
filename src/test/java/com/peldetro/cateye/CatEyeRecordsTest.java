/*
 * Tests the cat-eye visitor record list on BrivaroMainActivity. Events are added on the cloud for
 * the device that CatEye.open seeded, and CatEye.resume pauses and resumes the screen so that it
 * loads them again. The test checks that rows are listed and stored in BrivaroDb for today. It
 * also checks that the record without an image opens nothing while the record with an image opens
 * EventDetailedActivity and is marked read. Further checks: a full page of ten asks for more when
 * its last row is drawn, and picking a day one year back empties the list while the twelve stored
 * rows remain.
 */
package com.peldetro.cateye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.cameras.FoscamAlarmPlaybackTest;
import com.peldetro.peephole.brivaro.BrivaroMainActivity;
import com.peldetro.peephole.brivaro.BrivaroManager;
import com.peldetro.peephole.brivaro.database.BrivaroDb;
import com.peldetro.sub_activity.t1.EventDetailedActivity;
import com.peldetro.widget.SysApp;
import com.ralsanix.T1Event;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatEyeRecordsTest {

    @After
    public void leave() {
        CatEye.leave();
    }


    /**
     * Returns today at 12:00:00 local time in whole seconds, the unit alarmTime is written in. The
     * division drops milliseconds, so 43200999 ms gives 43200. Records at noon minus a few minutes
     * stay on the same day.
     */
    private static long noon() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /**
     * Adds an event of type 42304 at the given second, plus hasImage and one imagePath when image
     * is true. Returns the cloud's eventRecordId as an int, or 0 without calling the cloud when no
     * device is set.
     */
    private static int addRecord(long at, boolean image) throws Exception {
        String extra = image ? ",\"hasImage\":\"true\",\"imagePath\":[\"http://127.0.0.1:9/cat.jpg\"]" : "";
        return CatEye.device == null ? 0 : Integer.parseInt(Host.cloud().addEvent(CatEye.device.get("deviceId").getAsInt(),
                "{\"type\":\"42304\",\"alarmTime\":\"" + at + "\"" + extra + "}").get("eventRecordId").getAsString());
    }

    @Test
    public void recordsAreListedStoredOpenedAndPaged() throws Exception {
        BrivaroMainActivity eye = CatEye.open("rec1@example.com", "BIDR1", true);
        assertEquals(View.VISIBLE, eye.findViewById(R.id.noAlarmRecords).getVisibility());
        // The image record is at noon and the plain one a minute earlier. The clicks below expect
        // the image record in row 0.
        int id = addRecord(noon(), true);
        addRecord(noon() - 60, false);
        CatEye.resume(eye);
        ListView list = eye.findViewById(R.id.brivaro_Main_VisitorRecordListView);
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 2, 5000));
        String user = CatEye.device.get("userId").getAsString(), dev = CatEye.device.get("deviceId").getAsString();
        // Queries today's stored rows for this user and device on every call, so the waits see new
        // writes.
        java.util.function.Supplier<List<T1Event>> rows = () ->
                BrivaroDb.getInstance(SysApp.context).queryVisitRecordByCalender(user, dev, Calendar.getInstance());
        assertTrue("rows " + rows.get().size(), Host.waitFor(() -> rows.get().size() == 2, 3000));
        // Row 1 is the record without an image; clicking it starts nothing.
        list.performItemClick(null, 1, 1);
        assertNull(shadowOf(eye).getNextStartedActivity());
        list.performItemClick(null, 0, 0);
        EventDetailedActivity detail = Host.next(eye, 2000);
        assertEquals(eye.getString(R.string.cat_event), ((TextView) detail.findViewById(R.id.event_title)).getText().toString());
        // Opening the detail marks only row 0, the clicked record, as read in the database.
        assertTrue(Host.waitFor(() -> rows.get().get(0).getEventRecordId() == id && rows.get().get(0).isHasRead()
                && !rows.get().get(1).isHasRead(), 3000));
        CatEye.resume(eye);
        Host.waitFor(() -> false, 500);
        // Row 0 is drawn again after the resume, and must now use the message_pic_checked picture.
        ImageView pic = list.getAdapter().getView(0, null, list).findViewById(R.id.brivaro_VisitorRecord_ItemImage);
        assertEquals(R.mipmap.message_pic_checked, shadowOf(pic.getDrawable()).getCreatedFromResId());

        // the next page comes when the user reaches the end of a full page
        for (int i = 2; i < 12; i++) {
            // Ten more records, at noon minus 2 to 11 minutes, bring the day to twelve.
            addRecord(noon() - i * 60, false);
        }
        CatEye.resume(eye);
        // The first page holds ten. Drawing row 9, the last row of a full page, asks for the rest,
        // which brings the count to twelve.
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 10, 5000));
        list.getAdapter().getView(9, null, list);
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 12, 5000));

        // a reply still on its way when another day is picked is neither shown nor stored again for that day
        CatEye.resume(eye);
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        FoscamAlarmPlaybackTest.pick(eye, R.id.brivaroVisitorRecordsSearch, yearAgo);
        assertTrue(Host.waitFor(() -> eye.findViewById(R.id.noAlarmRecords).getVisibility() == View.VISIBLE, 5000));
        // A further second lets any late reply for today arrive. The list still shows nothing, and
        // the database still holds the twelve rows.
        Host.waitFor(() -> false, 1000);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(12, rows.get().size());
    }
}
