/*
 * Runs ProgramStart's launcher-to-login flow under Robolectric and checks where it ends: the main
 * screen was opened with the LoginSuccess action, its self and more tabs are shown, and the
 * messages tab shows its label string.
 */
package com.peldetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLeadsThroughLoginToTheThreeTabs() throws Exception {
        HnActivity main = ProgramStart.startAndLogIn();
        assertEquals("LoginSuccess", main.getIntent().getAction());
        assertTrue(main.findViewById(R.id.main_self).isShown());
        assertEquals(main.getString(R.string.lc_tab_messages), ((TextView) main.findViewById(R.id.main_msg_text)).getText().toString());
        assertTrue(main.findViewById(R.id.main_more).isShown());
    }
}
