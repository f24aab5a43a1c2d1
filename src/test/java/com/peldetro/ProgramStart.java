package com.peldetro;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.cloud.CloudServer;

/**
 * The program's start, with Robolectric as its Android host: SysApp is made from the manifest, the cloud
 * stand-in runs, and the manifest's launcher screen starts. It follows a new user from the splash to the
 * login screen, logs in as a user would and shows the main screen's three tabs, saving each screen under
 * target/screens. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {

    public static final String USER = "demo@example.com";
    public static final String PASSWORD = "demo1234";

    /** From the launcher to the main screen; returns the main screen. */
    public static HnActivity startAndLogIn() throws Exception {
        CloudServer cloud = Host.cloud();
        // The server is shared across tests, so the account is added only on first use.
        if (cloud.account(USER) == null) {
            cloud.addAccount(USER, PASSWORD);
        }
        // Starts from the manifest's launcher entry, not a named class, as Android does.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Host.open(Host.activityClass(launch), launch);
        Host.shoot(splash, "1-splash");
        // 15 s for the splash to move on to login.
        Activity login = Host.next(splash, 15000);
        Host.shoot(login, "2-login");
        ((EditText) login.findViewById(R.id.login_etAccount)).setText(USER);
        ((EditText) login.findViewById(R.id.login_etPassword)).setText(PASSWORD);
        login.findViewById(R.id.login_tvSubmitBt).performClick();
        // Any screen but HnActivity fails here with a ClassCastException.
        HnActivity main = Host.next(login, 15000);
        return main;
    }

    @Test
    public void start() throws Exception {
        HnActivity main = startAndLogIn();
        Host.shoot(main, "3-main-devices");
        main.findViewById(R.id.main_msg).performClick();
        // Fixed pauses let each tab fill in before its screenshot.
        Host.waitFor(() -> false, 1000);
        Host.shoot(main, "4-main-messages");
        main.findViewById(R.id.main_more).performClick();
        Host.waitFor(() -> false, 500);
        Host.shoot(main, "5-main-more");
    }
}
