/*
 * Opens six screens that need no data and checks that each one puts some text on its window.
 */
package com.peldetro.misc;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.peldetro.Host;
import com.peldetro.activity.BoxSet;
import com.peldetro.activity.DetectionActivity;
import com.peldetro.activity.MoreActivity;
import com.peldetro.activity.RDSActivity;
import com.peldetro.activity.RemoteControl;
import com.peldetro.sub_activity.AwayDefenceLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutScreensTest {

    @Test
    @SuppressWarnings("unchecked")
    public void theScreensThatOnlyShowALayoutOpenWithTheirWords() {
        for (Class<?> screen : new Class<?>[]{BoxSet.class, DetectionActivity.class, MoreActivity.class, RDSActivity.class,
                RemoteControl.class, AwayDefenceLayout.class}) {
            // setup() takes each screen through create, start and resume; the unchecked cast is
            // why the warning is suppressed, and the assertion message names the screen that came
            // up empty.
            Activity a = Robolectric.buildActivity((Class<Activity>) screen).setup().get();
            assertFalse(screen.getSimpleName(), Host.texts(a.getWindow().getDecorView()).isEmpty());
        }
    }
}
