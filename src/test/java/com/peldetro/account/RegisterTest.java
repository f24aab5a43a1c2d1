/*
 * Covers registration and password reset from the login screen through RegForget1 and
 * RegisterThird, against the CloudServer from Host.cloud(). toThird taps Register or Forget,
 * requests a code for the account, waits for the cloud to record it, and submits it to reach
 * RegisterThird. setPassword enters a matching password twice and follows the chain through
 * LoginActivity to the main screen. The tests check a successful registration, a reset after which
 * the old password is refused, and the toasts for bad accounts, a wrong code and bad passwords.
 */
package com.peldetro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.peldetro.HnActivity;
import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.activity.LoginActivity;
import com.peldetro.activity.register.RegForget1;
import com.peldetro.activity.register.RegisterThird;
import com.ralsanix.ComBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Returns the latest toast text, or null if none was shown since the last reset, then clears
     * it so the next read sees only newer toasts.
     */
    private static String toast() {
        String t = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return t;
    }

    /** Register or Forget from the login screen up to RegisterThird, with the code the cloud sent. */
    static RegisterThird toThird(CloudServer cloud, int button, String account) throws Exception {
        // LoginActivity is built directly from an intent rather than reached through app start.
        Activity login = Host.open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        login.findViewById(button).performClick();
        RegForget1 first = Host.next(login, 2000);
        type(first, R.id.RegForget_1_editAccount, account);
        first.findViewById(R.id.RegForget_1_getVerificationBt).performClick();
        // The code is typed only once the cloud holds one for this account and the title layout is
        // visible; reading lastCode earlier would type null.
        assertTrue(Host.waitFor(() -> cloud.lastCode(account) != null
                && first.findViewById(R.id.RegForget_1_layoutTitle).isShown(), 5000));
        type(first, R.id.RegForget_1_editAccountVeri, cloud.lastCode(account));
        first.findViewById(R.id.RegForget_1_submitBt).performClick();
        // Host.next returns the activity first started, expected here to be RegisterThird.
        return Host.next(first, 5000);
    }

    static HnActivity setPassword(RegisterThird third, String password) throws Exception {
        type(third, R.id.thirdChange_etPassword, password);
        type(third, R.id.thirdChange_etAgainPassword, password);
        third.findViewById(R.id.thirdChange_btSubmit).performClick();
        // Submitting a valid password moves to LoginActivity, which then starts the main screen by
        // itself; the 15000 ms wait covers that login.
        LoginActivity login = Host.next(third, 5000);
        return Host.next(login, 15000);
    }

    @Test
    public void registerFromTheLoginScreenThenLogsIn() throws Exception {
        CloudServer cloud = Host.cloud();
        RegisterThird third = toThird(cloud, R.id.login_tvRegisterBt, "13800000001");
        HnActivity main = setPassword(third, "secret1");
        // The main screen must have been started with the LoginSuccess action, and the new cloud
        // account must carry the phone as its tel.
        assertEquals("LoginSuccess", main.getIntent().getAction());
        assertNotNull(cloud.account("13800000001"));
        assertEquals("13800000001", cloud.account("13800000001").get("tel").getAsString());
    }

    @Test
    public void forgotPasswordResetsIt() throws Exception {
        CloudServer cloud = Host.cloud();
        cloud.addAccount("13800000002", "oldpass1");
        // Forget mode opened directly with an account the cloud lacks must give the
        // noFoundLoginName toast.
        RegForget1 unknown = Host.open(RegForget1.class, new Intent(RuntimeEnvironment.getApplication(), RegForget1.class)
                .putExtra("UseBehave", ComBase.UseBehave.Forget));
        type(unknown, R.id.RegForget_1_editAccount, "13800000099");
        unknown.findViewById(R.id.RegForget_1_getVerificationBt).performClick();
        assertTrue(Host.waitFor(() -> unknown.getString(R.string.noFoundLoginName).equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After the reset the new password must log in; the old one, typed on a fresh login
        // screen, must give UserLoginError and start no activity.
        setPassword(toThird(cloud, R.id.login_tvForgotPasswordBt, "13800000002"), "newpass1");
        Host.logIn("13800000002", "newpass1");
        LoginActivity login = Host.open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        type(login, R.id.login_etAccount, "13800000002");
        type(login, R.id.login_etPassword, "oldpass1");
        login.findViewById(R.id.login_tvSubmitBt).performClick();
        assertTrue(Host.waitFor(() -> login.getString(R.string.UserLoginError).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registerRefusesBadAccountsCodesAndPasswords() throws Exception {
        CloudServer cloud = Host.cloud();
        cloud.addAccount("13800000003", "pass123");
        Intent reg = new Intent(RuntimeEnvironment.getApplication(), RegForget1.class).putExtra("UseBehave", ComBase.UseBehave.Register);
        RegForget1 first = Host.open(RegForget1.class, reg);
        // Empty, malformed and already registered accounts, each paired with the string resource
        // name of its toast.
        String[][] cases = {{"", "NotMobile"}, {"123", "ErrorMobile"}, {"13800000003", "alreadyRegister"}};
        for (String[] c : cases) {
            ShadowToast.reset();
            type(first, R.id.RegForget_1_editAccount, c[0]);
            first.findViewById(R.id.RegForget_1_getVerificationBt).performClick();
            String want = first.getString(first.getResources().getIdentifier(c[1], "string", first.getPackageName()));
            assertTrue(c[1], Host.waitFor(() -> want.equals(ShadowToast.getTextOfLatestToast()), 5000));
        }
        type(first, R.id.RegForget_1_editAccount, "13800000004");
        first.findViewById(R.id.RegForget_1_getVerificationBt).performClick();
        assertTrue(Host.waitFor(() -> cloud.lastCode("13800000004") != null, 5000));
        // Picks a code that surely differs from the one sent: "111111" if the cloud sent "000000",
        // else "000000".
        type(first, R.id.RegForget_1_editAccountVeri, cloud.lastCode("13800000004").equals("000000") ? "111111" : "000000");
        ShadowToast.reset();
        first.findViewById(R.id.RegForget_1_submitBt).performClick();
        assertTrue(Host.waitFor(() -> first.getString(R.string.plsSetCorrectVerification).equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The refused code must leave RegForget1 without starting any activity.
        assertNull(shadowOf(first).getNextStartedActivity());

        // RegisterThird is opened directly with the valid code in its extras, so the password
        // checks below run without passing the screen that just refused.
        Intent next = new Intent(first, RegisterThird.class).putExtra("Account", "13800000004").putExtra("AccountType", 1)
                .putExtra("Verification", cloud.lastCode("13800000004")).putExtra("UseBehave", ComBase.UseBehave.Register);
        RegisterThird third = Host.open(RegisterThird.class, next);
        // A too-short password and a mismatched repeat; the toasts are read at once with no wait,
        // and no cloud account may appear.
        String[][] pw = {{"abc", "abc", "error_invalid_password"}, {"secret1", "secret2", "passwordNotEqual"}};
        for (String[] c : pw) {
            ShadowToast.reset();
            type(third, R.id.thirdChange_etPassword, c[0]);
            type(third, R.id.thirdChange_etAgainPassword, c[1]);
            third.findViewById(R.id.thirdChange_btSubmit).performClick();
            assertEquals(third.getString(third.getResources().getIdentifier(c[2], "string", third.getPackageName())),
                    ShadowToast.getTextOfLatestToast());
        }
        assertNull(cloud.account("13800000004"));
    }
}
