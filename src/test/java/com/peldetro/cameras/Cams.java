package com.peldetro.cameras;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;
import android.widget.GridView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.peldetro.Host;
import com.peldetro.HnActivity;
import com.peldetro.R;
import com.fos.sdk.FosSdkJNI;
import com.videogo.openapi.EZOpenSDK;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.cloud.CloudServer;

/** Seeds cameras on the stand-ins and opens them from the device list as a user does. */
final class Cams {
    /**
     * Password given to every account these helpers create.
     */
    static final String PASSWORD = "cam12345";

    /**
     * Activities opened through these helpers, oldest first; closeAll ends them from the end.
     */
    static final List<Activity> opened = new ArrayList<>();

    private Cams() {
    }

    /** An account with an Ezviz camera of the given type (1001 turns), known to the cloud and to the Ezviz stand-in. */
    static JsonObject ezviz(String user, int type, String serial) throws Exception {
        CloudServer cloud = Host.cloud();
        // The account is added only once, so several cameras can be seeded for the same user.
        if (cloud.account(user) == null) {
            cloud.addAccount(user, PASSWORD);
        }
        JsonObject d = cloud.addDevice(user, type, "Cam " + serial, serial);
        d.addProperty("ipcDeviceSerial", serial);
        d.addProperty("ipcCameraNo", "1");
        if (type == 1001) EZOpenSDK.turning.add(serial);
        // The code registered here is the one the playback tests type into the verify dialog.
        EZOpenSDK.getInstance().addDevice(serial, "ABCDEF");
        return d;
    }

    /** An account with a Foscam camera of the given type; the camera holds the account owner1 / fos123. */
    static JsonObject foscam(String user, int type, String uid) throws Exception {
        CloudServer cloud = Host.cloud();
        if (cloud.account(user) == null) {
            cloud.addAccount(user, PASSWORD);
        }
        JsonObject d = cloud.addDevice(user, type, "Cam " + uid, uid);
        d.addProperty("p2pSerialNum", uid);
        d.addProperty("p2pUsername", "owner1");
        d.addProperty("p2pPassword", "fos123");
        d.addProperty("innerIp", "127.0.0.1");
        FosSdkJNI.Release(FosSdkJNI.Create("127.0.0.1", uid, "owner1", "fos123", 88, 88, 0, 0));
        return d;
    }

    /** Logs in and taps the named device in the home grid; returns the screen it opens. */
    static <T extends Activity> T open(String user, String name) throws Exception {
        HnActivity main = Host.logIn(user, PASSWORD);
        GridView grid = main.findViewById(R.id.self_gridLayout);
        // An array so the lambda can store the found position.
        int[] at = {-1};
        Host.waitFor(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (Host.texts(grid.getChildAt(i)).contains(name)) {
                    // Child indexes count from the first visible item, so the adapter position
                    // adds getFirstVisiblePosition.
                    at[0] = grid.getFirstVisiblePosition() + i;
                }
            }
            // If the name never shows, at stays -1 and the click below is made with -1.
            return at[0] >= 0;
        }, 10000);
        grid.performItemClick(grid, at[0], at[0]);
        T screen = Host.next(main, 10000);
        opened.add(main);
        opened.add(screen);
        return screen;
    }

    /** Leaves the screens opened, newest first, as Android ends them. */
    static void closeAll() {
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        for (int i = opened.size() - 1; i >= 0; i--) {
            Activity a = opened.remove(i);
            // Activities the app already destroyed are skipped so their lifecycle calls are not
            // repeated.
            if (!a.isDestroyed()) {
                host.callActivityOnPause(a);
                host.callActivityOnStop(a);
                host.callActivityOnDestroy(a);
            }
        }
        // Runs messages posted during teardown before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main loop's clock run on, as the app's delayed messages wait. */
    static void pass(long millis) {
        // Advances the main looper's clock and runs the messages that fall due, without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
