/*
 * Drives the personal-settings screen end to end under Robolectric against the CloudServer from
 * Host.cloud(). The helpers log in and open PersonalActivity through the main screen. They also
 * fill dialogs by walking the dialog's view tree, and run the Bind_Activity flow: type a target,
 * request a code, copy the code the cloud recorded, submit, then pass the result back to the
 * profile through the shadow. The first test sets nickname, phone and mail, then checks that
 * logging in by the new phone sets IsSyncAccount; the second feeds bad phones, a wrong code and
 * wrong passwords and checks the toast each one gives.
 */
package com.peldetro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.peldetro.HnActivity;
import com.peldetro.Host;
import com.peldetro.R;
import com.peldetro.activity.register.RegisterEzviz;
import com.peldetro.control.UserManage;
import com.peldetro.sub_activity.Bind_Activity;
import com.peldetro.sub_activity.PersonalActivity;
import com.peldetro.widget.MySampleDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Waits until UserManage.user names this account before tapping personal settings, so the
     * profile opens for the user just logged in and not for none or an earlier one; Host.next then
     * returns the activity main started, within 2000 ms.
     */
    private static PersonalActivity profile(String user) throws Exception {
        HnActivity main = Host.logIn(user, "pass123");
        main.findViewById(R.id.main_more).performClick();
        Host.waitFor(() -> UserManage.user != null && user.equals(UserManage.user.getUsername()), 5000);
        main.findViewById(R.id.set_personal).performClick();
        return Host.next(main, 2000);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Depth-first walk that appends every EditText in child order, so index 0 is the first field
     * laid out in the dialog.
     */
    private static void edits(View v, List<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) edits(((ViewGroup) v).getChildAt(i), out);
    }

    /** Opens the row's dialog, fills its fields and confirms. */
    private static void dialog(Activity a, int row, String... values) {
        // Clears the latest-dialog record so the wait below can only succeed on the dialog this
        // tap opens, not on one left from an earlier call.
        ShadowAlertDialog.reset();
        a.findViewById(row).performClick();
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        List<EditText> fields = new ArrayList<>();
        edits(d.getWindow().getDecorView(), fields);
        // Values map to fields by position: more values than fields throws
        // IndexOutOfBoundsException, fewer leaves the remaining fields as they were.
        for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The row click only records a started-for-result intent on the shadow; Host.open builds
     * Bind_Activity from it, and peek leaves that intent queued for finishBind to take.
     */
    private static Bind_Activity bind(PersonalActivity p, int row) {
        p.findViewById(row).performClick();
        return Host.open(Bind_Activity.class, shadowOf(p).peekNextStartedActivityForResult().intent);
    }

    /** The get-code link drops a second tap within a second, so a repeated tap waits as a user would. */
    private static void getCode(Bind_Activity b, CloudServer cloud, String target) {
        // A condition that never holds just lets 1100 ms pass, which clears the one-second guard
        // before each tap.
        Host.waitFor(() -> false, 1100);
        ShadowToast.reset();
        b.findViewById(R.id.BindActivity_getVerificationBt).performClick();
        // The wait ends on the first toast after the tap, whether it reports a sent code or a
        // refusal.
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        // Only a target the cloud recorded a code for gets its code typed; a refused target leaves
        // the code field unchanged.
        if (cloud.lastCode(target) != null) type(b, R.id.BindActivity_editAccountVeri, cloud.lastCode(target));
    }

    private static void finishBind(PersonalActivity p, Bind_Activity b) {
        b.findViewById(R.id.BindActivity_submitBt).performClick();
        assertTrue(Host.waitFor(b::isFinishing, 5000));
        // getNextStartedActivityForResult takes the intent bind peeked, and receiveResult delivers
        // the finished Bind_Activity's result code with no data intent, which is what makes the
        // profile refresh the row checked next.
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, shadowOf(b).getResultCode(), null);
    }

    @Test
    public void nicknamePhoneAndMailAreSetAndThePhoneLinksEzviz() throws Exception {
        CloudServer cloud = Host.cloud();
        PersonalActivity p = profile("prof1@example.com");
        // Baseline before any change: the account label is formatted from the login name, and
        // IsSyncAccount starts false.
        assertEquals(p.getString(R.string.Account_, "prof1@example.com"), text(p, R.id.personal_account));
        assertFalse(MySampleDate.get().getBooleanValue("IsSyncAccount"));

        dialog(p, R.id.personal_nickname_row, "Neo");
        assertTrue(Host.waitFor(() -> text(p, R.id.personal_nickname).equals("Neo"), 5000));

        Bind_Activity b = bind(p, R.id.personal_tel_row);
        type(b, R.id.BindActivity_editAccount, "13700000001");
        getCode(b, cloud, "13700000001");
        finishBind(p, b);
        assertTrue(Host.waitFor(() -> text(p, R.id.personal_tel).equals("13700000001"), 5000));

        Bind_Activity m = bind(p, R.id.personal_mail_row);
        assertEquals("prof1@example.com", text(m, R.id.BindActivity_editAccount));
        getCode(m, cloud, "prof1@example.com");
        m.findViewById(R.id.BindActivity_submitBt).performClick();
        // The first submit reuses the account's current address, and the tip must switch to
        // BindEMail; only after that does the test type a different address with a fresh code and
        // complete the bind.
        assertTrue(Host.waitFor(() -> text(m, R.id.BindActivity_tvTip).equals(m.getString(R.string.BindEMail)), 5000));
        type(m, R.id.BindActivity_editAccount, "prof1b@example.com");
        getCode(m, cloud, "prof1b@example.com");
        finishBind(p, m);
        assertTrue(Host.waitFor(() -> text(p, R.id.personal_mail).equals("prof1b@example.com"), 5000));

        // Logging in again by the newly bound phone is what must leave IsSyncAccount true.
        Host.logIn("13700000001", "pass123");
        assertTrue(MySampleDate.get().getBooleanValue("IsSyncAccount"));
    }

    @Test
    public void bindAndPasswordRefuseBadInput() throws Exception {
        CloudServer cloud = Host.cloud();
        cloud.addAccount("13700000009", "pass123");
        PersonalActivity p = profile("prof2@example.com");
        Bind_Activity b = bind(p, R.id.personal_tel_row);
        // Each case pairs a typed phone with the string resource name of the expected toast: "123"
        // is refused as malformed, and 13700000009 exists because it was added above.
        String[][] cases = {{"123", "ErrorMobile"}, {"13700000009", "personal_update_fail_tel_exists"}};
        for (String[] c : cases) {
            type(b, R.id.BindActivity_editAccount, c[0]);
            getCode(b, cloud, c[0]);
            assertEquals(b.getString(b.getResources().getIdentifier(c[1], "string", b.getPackageName())),
                    ShadowToast.getTextOfLatestToast());
        }
        type(b, R.id.BindActivity_editAccount, "13700000002");
        getCode(b, cloud, "13700000002");
        // Replaces the code getCode copied; the submit must toast plsSetCorrectVerification, keep
        // the screen open and leave the cloud account's tel empty.
        type(b, R.id.BindActivity_editAccountVeri, "000000");
        ShadowToast.reset();
        b.findViewById(R.id.BindActivity_submitBt).performClick();
        assertTrue(Host.waitFor(() -> b.getString(R.string.plsSetCorrectVerification).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(b.isFinishing());
        assertEquals("", cloud.account("prof2@example.com").get("tel").getAsString());

        // Rows are old password, new, repeat, expected toast name; they run in order on one
        // account, so only the last row changes the password, which the _password check then
        // confirms.
        String[][] pw = {{"wrong12", "newpass1", "newpass1", "personal_alter_password_old_fail"},
                {"pass123", "newpass1", "other12", "passwordNotEqual"}, {"pass123", "newpass1", "newpass1", "modifyPassSuccess"}};
        for (String[] c : pw) {
            ShadowToast.reset();
            dialog(p, R.id.personal_password, c[0], c[1], c[2]);
            String want = p.getString(p.getResources().getIdentifier(c[3], "string", p.getPackageName()));
            assertTrue(c[3], Host.waitFor(() -> want.equals(ShadowToast.getTextOfLatestToast()), 5000));
        }
        assertEquals("newpass1", cloud.account("prof2@example.com").get("_password").getAsString());

        // RegisterEzviz opened directly with an empty tel must refuse the confirm tap with the
        // notNull toast, read at once with no wait.
        Intent ez = new Intent(RuntimeEnvironment.getApplication(), RegisterEzviz.class).putExtra("tel", "").putExtra("shareId", "1");
        RegisterEzviz r = Host.open(RegisterEzviz.class, ez);
        r.findViewById(R.id.registerEzviz_btConfirm).performClick();
        assertEquals(r.getString(R.string.notNull), ShadowToast.getTextOfLatestToast());
    }
}
