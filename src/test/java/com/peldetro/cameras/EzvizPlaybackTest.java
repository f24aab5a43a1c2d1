/*
 * Exercises Ezviz playback for a camera seeded with type 1002. openPlayback opens live view from
 * the device list and answers the verify-code prompt with "ABCDEF", the code Cams.ezviz registers.
 * A second tap on the playback button then opens PlayBackActivity. pickDay sets a date through the
 * date dialog; the test checks that the day an hour ago lists records and one plays, and that a
 * day ten days before it shows the empty marker.
 */
package com.peldetro.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.activity.video.PlayBackActivity;
import com.peldetro.activity.video.PreviewActivity;
import com.peldetro.control.EzPlaybackControl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EzvizPlaybackTest {

    @After
    public void leave() {
        // Ends every screen the test opened, newest first, so none carries into the next test.
        Cams.closeAll();
    }

    /** From live view: the verify code is asked for once, then playback opens. */
    private static PlayBackActivity openPlayback(String user, String serial) throws Exception {
        Cams.ezviz(user, 1002, serial);
        PreviewActivity preview = Cams.open(user, "Cam " + serial);
        preview.findViewById(R.id.ezVideo_PlaybackBt).performClick();
        // The first tap only prompts for the verify code; the 200 ms pause lets it be taken before
        // the second tap opens playback.
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(preview.getString(R.string.ez_verify_remind), shadowOf(ask).getMessage().toString());
        editText(ask.getWindow().getDecorView()).setText("ABCDEF");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> false, 200);
        preview.findViewById(R.id.ezVideo_PlaybackBt).performClick();
        PlayBackActivity playback = Host.next(preview, 2000);
        // Registered so closeAll also ends the playback screen.
        Cams.opened.add(playback);
        return playback;
    }

    /**
     * Depth-first search returning the first EditText in the tree, or null when there is none.
     */
    private static EditText editText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editText(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    @Test
    public void dayOfRecordsListsThemAndOnePlays() throws Exception {
        PlayBackActivity playback = openPlayback("13900000021", "E12000001");
        Calendar day = Calendar.getInstance();
        // Steps one hour back, so close to midnight the picked day is yesterday.
        day.add(Calendar.HOUR_OF_DAY, -1);
        pickDay(playback, day);
        ListView list = playback.findViewById(R.id.playBack_lvTimeList);
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() > 0, 3000));
        assertFalse(playback.findViewById(R.id.list_null).isShown());
        // Tapping the first row must bring EzPlaybackControl to Playing within 3000 ms.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(Host.waitFor(() -> EzPlaybackControl.I().getPlayState() == EzPlaybackControl.PlaybackState.Playing, 3000));

        // Ten days before that date, where the list must be empty and list_null shown.
        day.add(Calendar.DAY_OF_MONTH, -10);
        pickDay(playback, day);
        assertTrue(Host.waitFor(() -> playback.findViewById(R.id.list_null).isShown(), 3000));
        assertEquals(0, list.getAdapter().getCount());
    }

    private static void pickDay(PlayBackActivity playback, Calendar day) {
        playback.findViewById(R.id.playBack_tvClick).performClick();
        // Takes the newest dialog as the one the tap opened, and confirms it after setting year,
        // month and day.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.dateSetDialog_picker))
                .updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.findViewById(R.id.dateSetDialog_confirmBt).performClick();
    }
}
