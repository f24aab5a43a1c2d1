/*
 * Shows the signed-in user's profile and edits it through the shared UserManage instance, which
 * answers through onManageListener. Nickname and full name are typed into an input dialog and sent
 * with updateUserInfo. Phone and e-mail open Bind_Activity, and a successful result reloads the
 * user. Password changes are checked locally before they are sent, and the new password is kept
 * until the reply arrives. A successful update triggers getUserInfo, whose reply redraws the rows
 * with show.
 */
package com.peldetro.sub_activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.control.UserManage;
import com.peldetro.http.HttpUtil;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.widget.MySampleDate;
import com.ralsanix.Tt;
import com.ralsanix.User;

/**
 * The account's profile: nickname and name are edited here, phone and e-mail through
 * Bind_Activity, and the password through UserManage.changePassword.
 */
public class PersonalActivity extends MyBaseActivity implements HttpUtil.OnManageCallBack, View.OnClickListener {
    /**
     * The shared instance serves other screens too, so every request first points its callback
     * back at this activity.
     */
    private UserManage manage = UserManage.getInstance();
    /**
     * Held until the CHANGE_PASSWORD reply, when it may be stored for auto-login.
     */
    private String newPassword;

    public PersonalActivity() {
        layoutResID = R.layout.activity_personal;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initActivity();
        // Fills the rows from UserManage.user, so a user must already be loaded when this screen
        // opens; a null user throws here.
        show();
    }

    @Override
    public void initView() {
    }

    @Override
    public void initButton() {
        findViewById(R.id.personal_nickname_row).setOnClickListener(this);
        findViewById(R.id.personal_fullname_row).setOnClickListener(this);
        findViewById(R.id.personal_tel_row).setOnClickListener(this);
        findViewById(R.id.personal_mail_row).setOnClickListener(this);
        findViewById(R.id.personal_password).setOnClickListener(this);
    }

    @Override
    public void initListView() {
    }

    private void show() {
        User user = UserManage.user;
        ((TextView) findViewById(R.id.personal_account)).setText(getString(R.string.Account_, user.getUsername()));
        ((TextView) findViewById(R.id.personal_nickname)).setText(user.getNickname());
        ((TextView) findViewById(R.id.personal_fullname)).setText(user.getFullname());
        ((TextView) findViewById(R.id.personal_tel)).setText(user.getTel());
        ((TextView) findViewById(R.id.personal_mail)).setText(user.getMail());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.personal_nickname_row) {
            // The nickname goes in slot 0 and the full name in slot 1; the slots not being edited
            // stay null.
            showInputDialog(R.string.ls_nickname, input -> update(new String[]{input, null, null}));
        } else if (id == R.id.personal_fullname_row) {
            showInputDialog(R.string.ls_fullname, input -> update(new String[]{null, input, null}));
        } else if (id == R.id.personal_tel_row) {
            // Type 1 binds the phone and type 2 the e-mail.
            bind(1, UserManage.user.getTel());
        } else if (id == R.id.personal_mail_row) {
            bind(2, UserManage.user.getMail());
        } else if (id == R.id.personal_password) {
            changePassword();
        }
    }

    private void update(String[] info) {
        manage.setmCallBack(this);
        manage.updateUserInfo(this, info);
    }

    /**
     * An account already bound first passes the safety check of the old one (secverify).
     */
    private void bind(int type, String old) {
        Intent intent = new Intent(this, Bind_Activity.class);
        intent.putExtra("AccountType", type);
        // True whenever a value is already bound, so changing it first goes through the check of
        // the old one.
        intent.putExtra("secverify", !TextUtils.isEmpty(old));
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any successful result reloads the user, and the GetUserInfo reply then redraws the rows;
        // requestCode is not checked.
        if (resultCode == RESULT_OK) {
            manage.setmCallBack(this);
            manage.getUserInfo();
        }
    }

    private void changePassword() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText[] edits = new EditText[3];
        // The third field is the confirmation, compared with the new password below.
        int[] hints = {R.string.ls_old_password, R.string.ls_new_password, R.string.passwordNotNull2};
        for (int i = 0; i < 3; i++) {
            edits[i] = new EditText(this);
            edits[i].setHint(hints[i]);
            edits[i].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            layout.addView(edits[i]);
        }
        showCustomDialog(0, R.string.ls_change_password, layout, (dialog, which) -> {
            String old = edits[0].getText().toString();
            String pwd = edits[1].getText().toString();
            // Empty old or new passwords are refused before anything is sent; an empty
            // confirmation with a non-empty new password fails the equality test instead.
            if (old.isEmpty() || pwd.isEmpty()) {
                Tt.show(this, getString(R.string.passwordNotNull));
            } else if (!pwd.equals(edits[2].getText().toString())) {
                Tt.show(this, getString(R.string.passwordNotEqual));
            } else {
                // Stored before the request, because onManageListener needs it once the reply
                // comes.
                newPassword = pwd;
                manage.setmCallBack(this);
                manage.changePassword(old, pwd);
            }
        });
    }

    @Override
    public void onManageListener(int code, int what, Object obj) {
        // Replies carry the HTTP status; errors carry a server code, 0 or -4.
        if (code < 200 || code > 299) {
            // An Integer payload is used as a string resource id; any other payload is shown as
            // text.
            Tt.show(this, obj instanceof Integer ? getString((Integer) obj) : String.valueOf(obj));
            return;
        }
        switch (what) {
            case HttpUtil.GetUserInfo:
                show();
                break;
            case HttpUtil.ChangeUserInfoEvent:
                // Leaves the callback on this screen, so the GetUserInfo reply comes back here and
                // calls show.
                manage.getUserInfo();
                break;
            case UserManage.CHANGE_PASSWORD:
                // Keeps auto-login working with the new password.
                if (MySampleDate.get().getBooleanValue("RememberPassword"))
                    MySampleDate.get().saveStringValue("Password", newPassword);
                Tt.show(this, getString(R.string.modifyPassSuccess));
                break;
        }
    }
}
