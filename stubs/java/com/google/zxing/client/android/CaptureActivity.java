// Stand-in for the customised camera QR scanner: the code the camera would read is typed into a
// field and confirmed; returns RESULT_OK with the String extra "result".
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldetro.widget.CheckScanCodeUnit;
import com.peldetro.widget.MySampleDate;

public class CaptureActivity extends Activity {
    /** The last code given, offered again on the next scan until a caller clears it. */
    public static String LAST_INPUT_STRING;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        TextView title = new TextView(this);
        String titleText = in.getStringExtra("titleText");
        title.setText(titleText != null ? titleText : "Scan QR code");
        title.setTextSize(20);
        root.addView(title);
        if (in.getBooleanExtra("isShowRemind", false)) {
            TextView remind = new TextView(this);
            remind.setText("Type the code printed with the QR code on the device.");
            root.addView(remind);
        }
        final EditText code = new EditText(this);
        code.setSingleLine();
        code.setText(LAST_INPUT_STRING);
        code.setHint(in.getStringExtra("inputRemindText"));
        root.addView(code);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            String text = code.getText().toString().trim();
            if (text.isEmpty()) return;
            LAST_INPUT_STRING = text;
            // Only codes that suit the scan's purpose are taken, as the camera scanner did.
            CheckScanCodeUnit.Action action = CheckScanCodeUnit.Action.getIntance(in.getIntExtra("scanType", -1));
            if (!new CheckScanCodeUnit(action).legal(text)) {
                code.setError("Invalid code");
                return;
            }
            String mark = in.getStringExtra("remindMark");
            if (mark != null) MySampleDate.setSingleMark(this, mark, false);
            setResult(RESULT_OK, new Intent().putExtra("result", text));
            finish();
        });
        root.addView(ok);
        setContentView(root);
    }
}
