/*
 * Checks what a locale change does while the app runs. The broadcast raises a warning dialog.
 * Accepting it empties the saved splash ad and the static ad list, then starts HelpActivity from
 * the application with the exit extra. Both ad stores are filled first so that their clearing can
 * be seen.
 */
package com.peldetro.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.activity.IndexActivity;
import com.peldetro.sub_activity.HelpActivity;
import com.peldetro.widget.MySampleDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RestartTest {

    /** HelpActivity then ends the process (System.exit) after setting the alarm; the test stops at its start. */
    @Test
    public void languageChangeWarnsClearsTheSavedAdsAndRestartsThroughTheHelpScreen() {
        Application app = RuntimeEnvironment.getApplication();
        MySampleDate.get().saveStringValue("index_0", "http://127.0.0.1/ad.png");
        IndexActivity.indexAds = new ArrayList<>(Collections.singletonList("http://127.0.0.1/ad.png"));
        // Sent through the application so that whatever receiver the app registers for
        // ACTION_LOCALE_CHANGED reacts as it would on a real change.
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        Host.waitFor(() -> false, 50);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.local_change), shadowOf(warning).getMessage());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> false, 50);

        // Read from the application's shadow because the restart is expected to be started there
        // rather than from an activity.
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("exit", false));
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a non-activity
        // context such as the application.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("", MySampleDate.get().getStringValue("index_0"));
        assertTrue(IndexActivity.indexAds.isEmpty());
    }
}
