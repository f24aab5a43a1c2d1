/*
 * Helpers that let Robolectric tests drive the app like a user. cloud starts one CloudServer for
 * the whole JVM and points HttpUtil at it. waitFor runs the main looper while worker threads
 * finish. next and open move from screen to screen the way Android would, and pick, texts and
 * shoot read and work the open views. logIn chains these: it makes the account if needed, fills in
 * the login screen, submits and opens whatever screen the login starts.
 */
package com.peldetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldetro.http.HttpUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import in.srain.cube.views.ptr.PtrFrameLayout;
import standin.cloud.CloudServer;

/** Stands for Android's host around the app under Robolectric: the cloud, the main loop, screen changes and screenshots. */
public final class Host {

    /**
     * Static, so every test in the JVM shares one server and its accounts; it is started once and
     * never stopped here.
     */
    private static CloudServer cloud;

    private Host() {
    }

    /** Starts the cloud stand-in once and points the app at it. */
    public static CloudServer cloud() throws java.io.IOException {
        if (cloud == null) {
            cloud = CloudServer.start();
        }
        // The URLs are set again on every call, so each test that calls cloud points HttpUtil back
        // at the server.
        HttpUtil.mUrl = cloud.url();
        HttpUtil.mUrl2 = cloud.url();
        return cloud;
    }

    /**
     * Logs in through the login screen as a user would (the account is made on the cloud stand-in if it is
     * new) and returns the main screen it opens.
     */
    public static HnActivity logIn(String user, String password) throws Exception {
        // An existing account is left as it is, so a later login must use the password it was
        // first made with.
        if (cloud().account(user) == null) {
            cloud.addAccount(user, password);
        }
        // Drops intents queued by earlier tests, so next does not pick up an old screen instead of
        // the one the login starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity login = open(com.peldetro.activity.LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.peldetro.activity.LoginActivity.class));
        ((android.widget.EditText) login.findViewById(R.id.login_etAccount)).setText(user);
        ((android.widget.EditText) login.findViewById(R.id.login_etPassword)).setText(password);
        login.findViewById(R.id.login_tvSubmitBt).performClick();
        // Up to 15 seconds for the login's network reply to open the next screen.
        return next(login, 15000);
    }

    /** Runs the main loop until the condition holds, as the app's worker threads answer. */
    /** Pulls a list down to refresh it. */
    public static void pull(PtrFrameLayout ptr) {
        // the paused clock never ends the header's scroll animations: make them instant
        ptr.setLoadingMinTime(0);
        ptr.setDurationToClose(0);
        ptr.setDurationToCloseHeader(0);
        ptr.autoRefresh(true, 0);
    }

    /**
     * The condition is checked only after each idle of the main looper, with 20 ms sleeps between
     * rounds; ()->false therefore just runs the loop for the whole time and serves as a pause.
     * Returns false on timeout, or on interrupt after restoring the interrupt flag.
     */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Waits for the activity to start another one and starts it, as Android would. */
    public static <T extends Activity> T next(Activity from, long millis) throws ClassNotFoundException {
        Intent[] started = new Intent[1];
        // The one-slot array carries the intent out of the lambda; getNextStartedActivity removes
        // each intent it returns, so every started screen is opened once.
        if (!waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, millis)) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
        }
        return open(activityClass(started[0]), started[0]);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> Class<T> activityClass(Intent intent) throws ClassNotFoundException {
        // Needs an explicit intent that names a component; getComponent is null for an implicit
        // one.
        return (Class<T>) Class.forName(intent.getComponent().getClassName());
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup carries the activity through create, start and resume; the 200 ms loop afterwards
        // lets its first posted work run.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        waitFor(() -> false, 200);
        return activity;
    }

    /**
     * Sets the wheels of the open picker dialog to the indexes (the last one for any wheel beyond them), confirms
     * it and returns the value the first wheel showed before.
     */
    public static int pick(int... index) {
        // Gives the dialog time to show before it is searched.
        waitFor(() -> false, 100);
        List<View> all = new ArrayList<>();
        views(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), all);
        // shown stays -1 when the dialog has no NumberPicker.
        int shown = -1, n = 0;
        for (View v : all) {
            if (v instanceof android.widget.NumberPicker) {
                android.widget.NumberPicker wheel = (android.widget.NumberPicker) v;
                if (n == 0) shown = wheel.getValue();
                // With pick(2) and three wheels, n runs 0, 1, 2 and each wheel gets index[min(n,
                // 0)], so all three are set to 2.
                wheel.setValue(index[Math.min(n++, index.length - 1)]);
            }
        }
        // Every Button in the dialog's tree is clicked, in tree order.
        for (View v : all) if (v instanceof android.widget.Button) v.performClick();
        waitFor(() -> false, 100);
        return shown;
    }

    private static void views(View v, List<View> out) {
        // Pre-order: the root comes first, then each child's subtree in child order.
        out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE, whether INVISIBLE or GONE, is skipped along with all its
        // children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are left out, so the list holds only what a user could read.
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Saves what the screen shows as target/screens/NAME.png and prints its texts. */
    public static List<String> shoot(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        // createBitmap refuses a zero width or height, so a root that has not been laid out still
        // gets a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory of the test run; mkdirs' result is ignored, and a
        // failed write surfaces through the catch below.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        List<String> texts = texts(root);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "): " + texts);
        return texts;
    }
}
