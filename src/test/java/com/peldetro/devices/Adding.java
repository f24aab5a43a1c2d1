package com.peldetro.devices;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.peldetro.HnActivity;
import com.peldetro.Host;
import com.peldetro.R;

import org.robolectric.shadows.ShadowActivity;

/** The steps every add-device job shares: the add tile, the kind picker and the scanner. */
final class Adding {

    private Adding() {
    }

    /** Taps the add tile, picks the kind's button (0-7) and hands the pick back to the main screen. */
    static void pick(HnActivity main, int button) throws Exception {
        GridView grid = (GridView) main.findViewById(R.id.self_gridLayout);
        // The grid fills after login. The add tile is taken to be its last item.
        assertTrue(Host.waitFor(() -> grid.getAdapter().getCount() > 0, 5000));
        int last = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, last);
        Activity picker = answer(main);
        // Indexes 0-7 map to button1-button8. Any other index throws.
        int[] ids = {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8};
        picker.findViewById(ids[button]).performClick();
        back(main, picker);
    }

    /** Types the code into the scanner the main screen opened and hands its result back. */
    static void scan(HnActivity main, String code) throws Exception {
        Activity scanner = answer(main);
        // Every EditText in the scanner's first content child gets the code.
        ViewGroup root = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof EditText) ((EditText) v).setText(code);
        }
        // This is a second pass, so all fields are filled before any button fires.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof Button) root.getChildAt(i).performClick();
        }
        back(main, scanner);
    }

    /** Opens the screen the caller started for a result. */
    static Activity answer(Activity caller) throws Exception {
        ShadowActivity.IntentForResult[] r = new ShadowActivity.IntentForResult[1];
        assertTrue(Host.waitFor(() -> (r[0] = shadowOf(caller).getNextStartedActivityForResult()) != null, 10000));
        // Only the most recent request is kept for back(), so each answered screen must be handed
        // back before another is answered.
        last = r[0];
        // Also removes the same start from the plain queue, so later getNextStartedActivity checks
        // do not see it.
        shadowOf(caller).getNextStartedActivity();
        return Host.open(Host.activityClass(r[0].intent), r[0].intent);
    }

    private static ShadowActivity.IntentForResult last;

    /** Hands the finished screen's result to its caller. */
    static void back(Activity caller, Activity done) {
        // The screen must have finished itself before its result is delivered.
        assertTrue(done.isFinishing());
        shadowOf(caller).receiveResult(last.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        // The condition is never true, so this only gives the caller 100 ms to act on the result.
        Host.waitFor(() -> false, 100);
    }
}
