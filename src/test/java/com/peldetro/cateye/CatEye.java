package com.peldetro.cateye;

import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.google.gson.JsonObject;
import com.peldetro.HnActivity;
import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.peephole.brivaro.BrivaroMainActivity;
import com.peldetro.peephole.brivaro.BrivaroManager;

import standin.intercom.IntercomServer;

/** A new user with one cat-eye, reaching its main screen from the device grid as SelfFragment opens it. */
final class CatEye {
    static IntercomServer srv;
    static JsonObject device;
    private static final java.util.Set<android.app.Activity> resumed = new java.util.LinkedHashSet<>();
    private static android.app.Application tracked;

    private CatEye() {
    }

    /** bid null: the user comes back to the device seeded before. */
    static BrivaroMainActivity open(String user, String bid, boolean online) throws Exception {
        intercom();
        track();
        BrivaroManager.BRIVARO_URL = srv.address();
        if (BrivaroManager.isLogin) {
            BrivaroManager.getInstance().userLogout(); // as when an earlier test's screen closed
        }
        if (bid != null) {
            Host.cloud().addAccount(user, "pw123456");
            device = Host.cloud().addDevice(user, 2, "Front door", bid);
            device.addProperty("isOnline", "" + online);
            srv.addDevice(user, bid, "Front door");
            srv.setOnline(bid, online);
        }
        HnActivity main = Host.logIn(user, "pw123456");
        GridView grid = main.findViewById(R.id.self_gridLayout);
        assertTrue(Host.waitFor(() -> grid.getAdapter().getCount() == 2, 10000));
        grid.performItemClick(null, 0, 0);
        BrivaroMainActivity eye = Host.next(main, 5000);
        Host.waitFor(() -> BrivaroManager.isLogin && (BrivaroManager.dynamicUid != null || !online), 5000);
        return eye;
    }

    /** The intercom stand-in, started on first use. */
    static IntercomServer intercom() throws java.io.IOException {
        if (srv == null) {
            srv = IntercomServer.start();
        }
        return srv;
    }

    /** The user leaves the screen and comes back to it. */
    static void resume(android.app.Activity a) {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }

    /** Whether the switch shows on. */
    static boolean switchedOn(android.view.View v) {
        try {
            java.lang.reflect.Field f = v.getClass().getDeclaredField("opened");
            f.setAccessible(true);
            return f.getBoolean(v);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void track() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        if (app == tracked) {
            return;
        }
        tracked = app;
        app.registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(android.app.Activity a, android.os.Bundle b) { }
            public void onActivityStarted(android.app.Activity a) { }
            public void onActivityResumed(android.app.Activity a) { resumed.add(a); }
            public void onActivityPaused(android.app.Activity a) { resumed.remove(a); }
            public void onActivityStopped(android.app.Activity a) { }
            public void onActivitySaveInstanceState(android.app.Activity a, android.os.Bundle b) { }
            public void onActivityDestroyed(android.app.Activity a) { }
        });
    }

    /**
     * The user leaves the app at a test's end: every screen still in front is paused, its listeners and timers stop,
     * and the replies that reached the main thread before a screen let go of its events are taken there.
     */
    static void leave() {
        for (android.app.Activity a : new java.util.ArrayList<>(resumed)) {
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        }
        resumed.clear();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
