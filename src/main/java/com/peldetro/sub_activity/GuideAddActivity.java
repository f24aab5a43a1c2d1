/*
 * Walks the user through adding or re-adding a device across seven pages held in one layout, only
 * one of which is visible at a time. The layout is chosen per device kind from the "type" extra
 * and the start page from "position", and an optional warning string can be shown on arrival. Page
 * changes go through a SimpleChange whose changeOther hides every other page, sets the matching
 * title and records the page on a stack. Back navigation pops that stack to return to earlier
 * pages and closes the screen once the stack runs out. Buttons end the flow with RESULT_OK, result
 * code 1 or RESULT_CANCELED, depending on which exit was taken.
 */
package com.peldetro.sub_activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.dialog.RemindDialog;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.myClass.SimpleChange;
import com.ralsanix.OnClickNoDoubleListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class GuideAddActivity extends MyBaseActivity {

    /**
     * Set from the "reset" extra; the only thing it changes is the first page's title.
     */
    private boolean isReset = false;

    /**
     * Holds the pages visited, most recent on top; changeOther pushes onto it and goBack pops it.
     */
    private Stack<Integer> stack;

    private TextView title;

    private SimpleChange change;

    private String type = "T1";

    /**
     * When true, the next changeOther shows a page without pushing it and then clears the flag.
     */
    private boolean isBack = false;

    public GuideAddActivity() {
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        isReset = intent.getBooleanExtra("reset", false);
        type = intent.getStringExtra("type");
        int layoutId = 0;
        if ("T1".equals(type)) {
            layoutId = R.layout.activity_guide_add_t1;
        }
        else if ("F1".equals(type)) {
            layoutId = R.layout.activity_guide_add_f1;
        }
        else if ("LHT201".equals(type)) {
            layoutId = R.layout.activity_guide_add_lht201;
        }

        // initActivity is given the per-kind layout here, which is why the constructor sets no
        // layoutResID.
        super.initActivity(layoutId);

        // change is assigned in initView, so this call must come after initActivity. It shows the
        // start page and pushes it as the stack's first entry.
        change.changeOther(getIntent().getIntExtra("position", 0));
        int resId = getIntent().getIntExtra("warnStringRes", 0);
        if (resId != 0) {
            DialogInterface.OnClickListener listener = null;
            // Only the already-added warning closes the screen once it is acknowledged, returning
            // RESULT_CANCELED. Any other warning leaves the user on the guide.
            if (resId == R.string.add_fail_added) {
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                };
            }
            if (listener == null) {
                showWarningMessage(getString(resId));
            }
            else {
                showWarningMessage(resId, listener);
            }
        }
    }

    @Override
    public void initView() {
        stack = new Stack<>();
        String mac = getIntent().getStringExtra("barcode");
        TextView t = findViewById(R.id.mac);
        t.setText(mac);

        title = findViewById(R.id.title_string);

        final List<View> views = new ArrayList<>();
        views.add(findViewById(R.id.main));
        views.add(findViewById(R.id.page_2));
        views.add(findViewById(R.id.page_3));
        views.add(findViewById(R.id.page_4));
        views.add(findViewById(R.id.page_5));
        views.add(findViewById(R.id.page_6));
        views.add(findViewById(R.id.page_7));

        // Titles line up with the views list by index, so both lists need the same seven entries
        // in the same order.
        final List<Integer> titleRes = new ArrayList<>();
        if (!isReset) {
            titleRes.add(R.string.add_title);
        }
        else {
            titleRes.add(R.string.t1_set_wifi_reset);
        }
        titleRes.add(R.string.add_title_init);
        titleRes.add(R.string.reset_device);
        titleRes.add(R.string.add_title_fail);
        titleRes.add(R.string.add_title_fail);
        titleRes.add(R.string.add_title_fail);
        titleRes.add(R.string.add_title_fail);
        change = new SimpleChange(this, null, 0, 0) {
            @Override
            public void changeOther(int position) {
                // Example: changeOther(2) hides pages 0, 1 and 3 to 6, shows page_3 with the
                // reset_device title and pushes 2.
                for (int i = 0; i < views.size(); i++) {
                    if (i != position) {
                        views.get(i).setVisibility(View.GONE);
                    }
                }
                views.get(position).setVisibility(View.VISIBLE);
                title.setText(titleRes.get(position));
                if (!isBack) {
                    stack.push(position);
                }
                else {
                    isBack = false;
                }
            }
        };

        // Only the F1 layout animates its device picture. The image's drawable must be an
        // AnimationDrawable for this cast to hold.
        if ("F1".equals(type)) {
            ImageView addDevicePic= findViewById(R.id.add_device_pic);
            AnimationDrawable anim = (AnimationDrawable) addDevicePic.getDrawable();
            anim.start();
        }
    }

    @Override
    public void initListView() {

    }

    @Override
    public void initButton() {
        final OnClickNoDoubleListener listener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View view) {
                int id = view.getId();
                if (id == R.id.guide_btn) {
                    change.changeOther(1);
                }
                else if (id == R.id.guide_btn2) {
                    // The remind dialog inflates a per-kind layout, and its click callback is
                    // empty.
                    new RemindDialog.Builder(GuideAddActivity.this, new RemindDialog.OnSetViewListener() {
                        @Override
                        public View onSetView(LayoutInflater layoutInflater, ViewGroup parent, RemindDialog dialog) {
                            int layoutId = 0;
                            if ("T1".equals(type)) {
                                layoutId = R.layout.item_dialog_t1_add_remind;
                            } else if ("F1".equals(type)) {
                                layoutId = R.layout.item_dialog_f1_add_remind;
                            } else if ("LHT201".equals(type)) {
                                layoutId = R.layout.item_dialog_lht201_add_remind;
                            }
                            return layoutInflater.inflate(layoutId, parent, false);
                        }

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();
                }
                else if (id == R.id.guide_btn3) {
                    setResult(RESULT_OK);
                    finish();
                }
                else if (id == R.id.guide_btn4 || id == R.id.guide_btn12) {
                    // guide_btn7 below leads to the same page 2.
                    change.changeOther(2);
                }
                else if (id == R.id.guide_btn5) {
                    setResult(RESULT_OK);
                    finish();
                }
                else if (id == R.id.guide_btn6) {
                    setResult(RESULT_OK);
                    finish();
                }
                else if (id == R.id.guide_btn7) {
                    change.changeOther(2);
                }
                else if (id == R.id.guide_btn8 || id == R.id.guide_btn11 || id == R.id.guide_btn13 || id == R.id.guide_btn16) {
                    // These exits return result code 1 rather than RESULT_OK, so the caller can
                    // tell the two outcomes apart.
                    setResult(1);
                    finish();
                }
                else if (id == R.id.guide_btn9 || id == R.id.guide_btn14) {
                    setResult(RESULT_OK);
                    finish();
                }
                else if (id == R.id.guide_btn10 || id == R.id.guide_btn15) {
                    // Both lead to entry 6 of the common-problems help, as the diagnosis screen
                    // does. No finish is called, so this screen stays underneath.
                    Intent nextActivityIntent = new Intent(GuideAddActivity.this, HelpCommonProblemActivity.class);
                    nextActivityIntent.putExtra("position", 6);
                    startActivity(nextActivityIntent);
                }
                else if (id == R.id.back) {
                    goBack();
                }
            }
        };
        // Every guide button, including those on hidden pages, is wired once here, so each ID must
        // exist in all three per-kind layouts.
        findViewById(R.id.guide_btn).setOnClickListener(listener);
        findViewById(R.id.guide_btn2).setOnClickListener(listener);
        findViewById(R.id.guide_btn3).setOnClickListener(listener);
        findViewById(R.id.guide_btn4).setOnClickListener(listener);
        findViewById(R.id.guide_btn5).setOnClickListener(listener);
        findViewById(R.id.guide_btn6).setOnClickListener(listener);
        findViewById(R.id.guide_btn7).setOnClickListener(listener);
        findViewById(R.id.guide_btn8).setOnClickListener(listener);
        findViewById(R.id.guide_btn9).setOnClickListener(listener);
        findViewById(R.id.guide_btn10).setOnClickListener(listener);
        findViewById(R.id.guide_btn11).setOnClickListener(listener);
        findViewById(R.id.guide_btn12).setOnClickListener(listener);
        findViewById(R.id.guide_btn13).setOnClickListener(listener);
        findViewById(R.id.guide_btn14).setOnClickListener(listener);
        findViewById(R.id.guide_btn15).setOnClickListener(listener);
        findViewById(R.id.guide_btn16).setOnClickListener(listener);
        findViewById(R.id.back).setOnClickListener(listener);
        ((TextView) findViewById(R.id.guide_btn2)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) findViewById(R.id.guide_btn4)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) findViewById(R.id.guide_btn6)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) findViewById(R.id.guide_btn7)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) findViewById(R.id.guide_btn9)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) findViewById(R.id.guide_btn10)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) findViewById(R.id.guide_btn12)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) findViewById(R.id.guide_btn14)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) findViewById(R.id.guide_btn15)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    private void goBack() {
        // The opening page is pushed during onCreate; the stack is only empty after the last page
        // was popped and finish is pending, so further back presses are ignored.
        if (stack.isEmpty()) {
            return;
        }
        // Example: after pages 0, 1 and 2 the stack is [0, 1, 2]. A back press pops 2 and shows 1
        // without pushing it again, leaving [0, 1].
        stack.pop();
        if (!stack.isEmpty()) {
            isBack = true;
            change.executeChange(stack.peek());
        }
        else {
            // With the last page popped, the result is chosen from the title on screen.
            // Reset-device and failure pages return RESULT_OK, while any other page finishes
            // without setting a result.
            String title = this.title.getText().toString();
            if (title.equals(getString(R.string.reset_device)) || title.equals(getString(R.string.add_title_fail))) {
                setResult(RESULT_OK);
                finish();
            }
            else {
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same page history as the on-screen back button;
        // returning true stops the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
