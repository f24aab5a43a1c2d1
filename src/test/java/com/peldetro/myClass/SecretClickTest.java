/*
 * Checks SecretClick's tap gesture on a bare view. The listener runs only once the tap count
 * reaches the target. With ENABLE_SECRET off, the three-argument set gives no gesture even for a
 * single tap.
 */
package com.peldetro.myClass;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SecretClickTest {

    @Test
    public void listenerRunsOnlyAfterTheTargetTapCount() {
        View view = new View(RuntimeEnvironment.getApplication());
        // A one-element array serves as the counter because the lambda can only capture
        // effectively final locals.
        int[] done = {0};
        SecretClick.set(view, 3, () -> done[0]++, true);
        view.performClick();
        view.performClick();
        assertEquals(0, done[0]);
        // The third tap reaches the target of 3 and runs the listener once.
        view.performClick();
        assertEquals(1, done[0]);
    }

    @Test
    public void noGestureUnlessEnabledOrIgnored() {
        View view = new View(RuntimeEnvironment.getApplication());
        int[] done = {0};
        SecretClick.ENABLE_SECRET = false;
        SecretClick.set(view, 1, () -> done[0]++);
        view.performClick();
        assertEquals(0, done[0]);
    }
}
