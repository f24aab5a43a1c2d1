/*
 * Presents a list of labelled, optionally pictured choices passed in the intent and returns the
 * user's pick to the caller. Items flagged false in the optional "visible" array are stripped from
 * the labels, pictures and selection state before the list is built, so the adapter sees only
 * visible rows. On confirm, at least one row must be chosen. The reply carries the request's
 * action and, depending on the mode, either the whole selection array or the original index of the
 * first chosen row.
 */
package com.peldetro.sub_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.adapter.SelectAdapter;
import com.peldetro.myClass.MyBaseActivity;

import java.util.ArrayList;

public class GetSelectActivity extends MyBaseActivity {

    private boolean isSingleSelect;
    private boolean[] select;
    private boolean[] visible;
    private ListView mSelectList;
    private SelectAdapter adapter;

    public GetSelectActivity() {
        layoutResID = R.layout.activity_get_select;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        super.initActivity();
    }

    @Override
    public void initView() {
        // A title of 0 means none was supplied, so the layout's own title stays.
        int res = getIntent().getIntExtra("title", 0);
        if (res != 0) {
            TextView title = findViewById(R.id.title_string);
            title.setText(res);
        }
    }

    @Override
    public void initButton() {
        final String action = getIntent().getAction();
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkSelect()) {
                    return;
                }
                Intent intent = new Intent();
                intent.setAction(action);
                intent = setSelect(intent);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void initListView() {
        Intent intent = getIntent();
        isSingleSelect = intent.getBooleanExtra("isSingleSelect", false);
        select = intent.getBooleanArrayExtra("select");
        visible = intent.getBooleanArrayExtra("visible");
        ArrayList<String> textRes = intent.getStringArrayListExtra("textRes");
        ArrayList<Integer> picRes = intent.getIntegerArrayListExtra("picRes");
        // With no starting selection, every row begins unchosen, with one flag per label.
        if (select == null) {
            select = new boolean[textRes.size()];
        }
        if (visible != null) {
            int visibleNum = 0;
            // Example: visible [true, false, true] over labels A, B, C removes index 1 when i is
            // 1, leaving A, C, and visibleNum ends at 2.
            for (int i = 0; i < visible.length; i++) {
                if (visible[i]) {
                    visibleNum ++;
                }
                else {
                    // earlier hidden items are already removed, so the current item sits at visibleNum
                    textRes.remove(visibleNum);
                    if (picRes != null && picRes.size() != 0) {
                        picRes.remove(visibleNum);
                    }
                }
            }
            // The selection is compacted the same way, so in the example above s becomes
            // select[0], select[2].
            boolean[] s = new boolean[visibleNum];
            for (int i = 0, j = 0; i < visible.length; i++) {
                if (visible[i]) {
                    s[j++] = select[i];
                }
            }
            select = s;
        }
        mSelectList = findViewById(R.id.select_list);
        // The same select array object is handed to the adapter and later read by checkSelect and
        // setSelect.
        adapter = new SelectAdapter(this, isSingleSelect, select, textRes, picRes);
        mSelectList.setAdapter(adapter);
    }

    private boolean checkSelect() {
        for (int i = 0; i < select.length; i++) {
            if (select[i]) {
                return true;
            }
        }
        showWarningMessage(R.string.select_fail);
        return false;
    }

    private Intent setSelect(Intent intent) {
        if (!isSingleSelect) {
            // In multi-select mode the array returned is the compacted one, indexed by visible row
            // rather than by original position.
            intent.putExtra("select", select);
        }
        else {
            if (visible == null || visible.length == 0) {
                for (int i = 0; i < select.length; i++) {
                    if (select[i]) {
                        intent.putExtra("select", i);
                        return intent;
                    }
                }
            }
            else {
                // j walks the compacted selection while i walks the original positions. In the
                // example, a chosen second visible row maps back to index 2.
                int j = 0;
                for (int i = 0; i < visible.length; i++) {
                    if (visible[i]) {
                        if (select[j++]) {
                            intent.putExtra("select", i);
                            return intent;
                        }
                    }
                }
            }
        }
        return intent;
    }
}
