/*
 * Drives the login screen under Robolectric against the cloud server returned by Host.cloud().
 * Accounts are seeded there, the three login inputs are filled and submitted, and the outcome is
 * read from toasts, started intents and the next screen. relaunch() repeats the launcher start as
 * after a new process by clearing the UserManageHelper singleton field, so a remembered login has
 * to come back from saved settings. The tests cover auto login and logout, refused input, and an
 * expired token that sends the user from the More tab back to login with the conflict extra.
 */
package com.peldetro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.peldetro.HnActivity;
import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.activity.IndexActivity;
import com.peldetro.activity.LoginActivity;
import com.peldetro.helper.UserManageHelper;
import com.peldetro.sub_activity.SetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Each call opens a new LoginActivity from an explicit intent, so each refusal case below runs
     * on its own screen.
     */
    private static LoginActivity loginScreen() {
        return Host.open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    /**
     * The two fields and the remember box are set before the click, so their values are in place
     * when the submit handler runs.
     */
    private static void submit(LoginActivity login, String user, String password, boolean remember) {
        ((EditText) login.findViewById(R.id.login_etAccount)).setText(user);
        ((EditText) login.findViewById(R.id.login_etPassword)).setText(password);
        ((CheckBox) login.findViewById(R.id.login_RememberPasswordButton)).setChecked(remember);
        login.findViewById(R.id.login_tvSubmitBt).performClick();
    }

    /** The launcher after the process starts again (the user helper is made anew from the saved settings). */
    private static Activity relaunch() throws Exception {
        // Setting the static useManageHelper field to null drops the cached helper, so the next
        // use has to build it again.
        Field f = UserManageHelper.class.getDeclaredField("useManageHelper");
        f.setAccessible(true);
        f.set(null, null);
        // Clears intents queued by earlier steps, so Host.next sees only what the launcher starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Allows 8 s for the launcher to start its next screen. Callers cast the result or check
        // it with instanceof, because it may be the main screen or the login screen.
        return Host.next(Host.open(IndexActivity.class, launch), 8000);
    }

    @Test
    public void rememberedLoginAutoLogsInAndLogoutReturnsToLogin() throws Exception {
        // Logs in with remember checked and waits up to 15 s for the screen that login starts,
        // before simulating a restart.
        Host.cloud().addAccount("login1@example.com", "pass123");
        LoginActivity login = loginScreen();
        submit(login, "login1@example.com", "pass123", true);
        Host.next(login, 15000);
        HnActivity main = (HnActivity) relaunch();
        // The auto login shows as the LoginSuccess action on the relaunched main screen.
        assertEquals("LoginSuccess", main.getIntent().getAction());

        main.findViewById(R.id.main_more).performClick();
        // set_set is polled until it is not null, because the More tab's entries may not exist
        // right after the click.
        Host.waitFor(() -> main.findViewById(R.id.set_set) != null, 2000);
        main.findViewById(R.id.set_set).performClick();
        // The settings screen is started for a result, so it is opened by hand from the captured
        // intent, and its result code is fed back with receiveResult.
        Intent toSet = shadowOf(main).getNextStartedActivityForResult().intent;
        SetActivity set = Host.open(SetActivity.class, toSet);
        // Reset, so the latest dialog read below can only be the logout confirmation.
        ShadowAlertDialog.reset();
        set.findViewById(R.id.set_cancel).performClick();
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(set::isFinishing, 2000));
        shadowOf(main).receiveResult(toSet, shadowOf(set).getResultCode(), null);
        LoginActivity out = Host.next(main, 2000);
        // After logout the password box is empty, and a further relaunch lands on login, so the
        // remembered login is gone.
        assertEquals("", ((EditText) out.findViewById(R.id.login_etPassword)).getText().toString());
        assertTrue(relaunch() instanceof LoginActivity);
    }

    @Test
    public void loginRefusesEmptyFieldsWrongPasswordAndOtherCompanies() throws Exception {
        CloudServer cloud = Host.cloud();
        cloud.addAccount("login2@example.com", "pass123");
        // login3 carries a companyCode property of 7 and is expected to be refused with
        // login_limit.
        cloud.addAccount("login3@example.com", "pass123").addProperty("companyCode", "7");
        // Each row is account, password and expected toast text, checked in this order.
        String[][] cases = {
                {"", "pass123", RuntimeEnvironment.getApplication().getString(R.string.accountNotNull)},
                {"login2@example.com", "", RuntimeEnvironment.getApplication().getString(R.string.passwordNotNull)},
                {"login2@example.com", "wrong99", RuntimeEnvironment.getApplication().getString(R.string.UserLoginError)},
                {"nobody@example.com", "pass123", RuntimeEnvironment.getApplication().getString(R.string.noFoundLoginName)},
                {"login3@example.com", "pass123", RuntimeEnvironment.getApplication().getString(R.string.login_limit)}};
        for (String[] c : cases) {
            LoginActivity login = loginScreen();
            // Reset before each submit, so a toast left over from the previous case cannot satisfy
            // the wait.
            ShadowToast.reset();
            submit(login, c[0], c[1], false);
            assertTrue(c[2], Host.waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast()), 5000));
            // The submit button shows the login label again and nothing is started, so the user
            // stays on the form.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login), ((android.widget.TextView) login.findViewById(R.id.login_tvSubmitBt)).getText().toString());
            assertNull(shadowOf(login).getNextStartedActivity());
        }
    }

    @Test
    public void expiredTokenSendsTheUserBackToLogin() throws Exception {
        HnActivity main = Host.logIn("login4@example.com", "pass123");
        // The tokens expire only after the login has succeeded, so the main screen is already open
        // when the cloud starts refusing.
        Host.cloud().expireTokens("login4@example.com");
        // Cleared, so the loop below sees only intents started from the More tab onward.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.main_more).performClick();
        Host.waitFor(() -> main.findViewById(R.id.set_friends) != null, 2000);
        main.findViewById(R.id.set_friends).performClick();
        // the friend list opens, unless a refused call of the More tab has already sent the user back
        Intent back = null;
        // Polls for up to 5 s in 100 ms steps. Any started screen other than login, such as the
        // friend list, is opened so that its own calls also meet the expired token.
        for (long end = System.currentTimeMillis() + 5000; back == null && System.currentTimeMillis() < end; ) {
            Host.waitFor(() -> false, 100);
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && LoginActivity.class.getName().equals(i.getComponent().getClassName())) back = i;
            else if (i != null) Host.open(Host.activityClass(i), i);
        }
        // The login intent must carry conflict set to true.
        assertTrue(back != null && back.getBooleanExtra("conflict", false));
        LoginActivity login = Host.open(LoginActivity.class, back);
        // The login screen opened from that intent stays up instead of finishing at once.
        assertFalse(login.isFinishing());
    }
}
