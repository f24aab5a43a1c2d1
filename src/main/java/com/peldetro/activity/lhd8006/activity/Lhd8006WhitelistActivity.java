/*
 * Shows the whitelist entries of one device and lets the user edit three permission flags on an
 * entry. onResume registers this activity as the manager's callback and requests the device's GSM
 * list by the deviceId taken from the intent. The list arrives in onManageListener under response
 * type 14 and is copied into gsmList, which the adapter shares. Tapping an entry's image opens a
 * bottom popup whose three checkboxes mirror that entry's flags. OK copies the checkbox states
 * back onto the same in-memory Gsm object.
 */
package com.peldetro.activity.lhd8006.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.activity.lhd8006.adapter.ListWhiteAdapter;
import com.peldetro.activity.lhd8006.bean.Gsm;
import com.peldetro.activity.lhd8006.manager.LHd8006Manager;
import com.peldetro.http.HttpUtil;
import com.peldetro.myClass.MyBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class Lhd8006WhitelistActivity extends MyBaseActivity implements ListWhiteAdapter.onImageClick, HttpUtil.OnManageCallBack {
    private ImageView back;
    private ImageView add;
    private TextView title;
    private ListView listView;
    private ListWhiteAdapter listWhiteAdapter;
    private LHd8006Manager lHd8006Manager;
    private List<Gsm> gsmList = new ArrayList<>();
    private String deviceId;
    private CheckBox checkBox;
    private CheckBox checkBox1;
    private CheckBox checkBox2;
    private PopupWindow window;
    private LayoutInflater layoutInflater;
    private View views;
    /**
     * Footer row inflated in initView and attached below the list in onCreate.
     */
    private View view;
    private Button cannnel;
    private Button ok;
    /**
     * Entry chosen by the last tap; onClick sets it before the popup opens and ViewClick later
     * writes into it.
     */
    private Gsm gsm;

    /**
     * The layout id and flag are set in the constructor so they are already in place before any
     * lifecycle callback runs.
     */
    public Lhd8006WhitelistActivity() {
        super.layoutResID = R.layout.module_activity_lhd8006_whitelist;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lHd8006Manager = LHd8006Manager.getInstance(Lhd8006WhitelistActivity.this);
        super.initActivity();
        // listView and view are assigned only in initView, so this line needs initActivity to have
        // run it first. The footer is added before setAdapter.
        listView.addFooterView(view);
        listWhiteAdapter = new ListWhiteAdapter(gsmList, this);
        listView.setAdapter(listWhiteAdapter);
        listWhiteAdapter.setOnImageClick(this);
        // deviceId is first used in onResume, which runs after onCreate, so reading it last is
        // enough.
        deviceId = getIntent().getStringExtra("deviceId");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The callback is registered again on every resume, and the list is fetched again each
        // time the screen comes back.
        lHd8006Manager.setmCallBack(this);
        lHd8006Manager.obtainGSM(deviceId);
    }

    @Override
    public void initView() {
        back = (ImageView) findViewById(R.id.include).findViewById(R.id.back);
        add = (ImageView) findViewById(R.id.include).findViewById(R.id.add);
        title = (TextView) findViewById(R.id.include).findViewById(R.id.title);
        view = LayoutInflater.from(this).inflate(R.layout.module_activity_lhd8006_whitelist_add_item, null);
        listView = (ListView) findViewById(R.id.listView);
        add.setVisibility(View.GONE);
        title.setText(R.string.Whitelist);

    }

    @Override
    public void initButton() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // cannnel is null until a popup has been built, so the first call wires only back. Later
        // calls from showPupwindows get past this guard.
        if (cannnel == null) return;
        cannnel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        ok.setOnClickListener(new ViewClick());
    }

    @Override
    public void initListView() {

    }

    @Override
    public void onClick(int position) {
        gsm = gsmList.get(position);
        // This must run before the setChecked calls, because it creates the checkboxes they use.
        showPupwindows();
        if (gsm.getPermissionDefend()) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        if (gsm.getPermissionTalk()) {
            checkBox1.setChecked(true);
        } else {
            checkBox1.setChecked(false);
        }
        if (gsm.getPermissionAlarm()) {
            checkBox2.setChecked(true);
        } else {
            checkBox2.setChecked(false);
        }
    }

    public void showPupwindows() {
        // Each tap inflates a new popup and overwrites the window, checkbox and button fields with
        // its views.
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        views = layoutInflater.inflate(R.layout.module_activity_lhd8006_whitelist_popupwindow, null);
        window = new PopupWindow(views, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        ColorDrawable colorDrawable = new ColorDrawable(0xb0000000);
        window.setBackgroundDrawable(colorDrawable);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        // The popup is anchored to the R.id.start view at the bottom of the screen and fills its
        // width.
        window.showAtLocation((View) findViewById(R.id.start), Gravity.BOTTOM, 0, 0);
        checkBox = (CheckBox) views.findViewById(R.id.checkBox);
        checkBox1 = (CheckBox) views.findViewById(R.id.checkBox1);
        checkBox2 = (CheckBox) views.findViewById(R.id.checkBox2);
        cannnel = (Button) views.findViewById(R.id.cannel);
        ok = (Button) views.findViewById(R.id.ok);
        // Running initButton again attaches cancel and ok to the buttons of this popup. It also
        // sets the back listener again.
        initButton();
    }

    /**
     * Copies each checkbox state onto the matching flag of gsm: checkBox to defend, checkBox1 to
     * talk, checkBox2 to alarm.
     */
    private class ViewClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (checkBox.isChecked()) {
                gsm.setPermissionDefend(true);
            } else {
                gsm.setPermissionDefend(false);
            }
            if (checkBox1.isChecked()) {
                gsm.setPermissionTalk(true);
            } else {
                gsm.setPermissionTalk(false);
            }
            if (checkBox2.isChecked()) {
                gsm.setPermissionAlarm(true);
            } else {
                gsm.setPermissionAlarm(false);
            }
        }
    }

    @Override
    public void onManageListener(int manageWhat, int responseType, Object data) {
        // The progress dialog is dismissed for every response, including types this switch does
        // not handle.
        dismissCustomProgressDialog();
        switch (responseType) {
            case 14:
                // the adapter keeps this list instance, so refill it in place
                gsmList.clear();
                // When data is null the list stays empty, and the adapter is still notified so the
                // rows are cleared.
                if (data != null) {
                    gsmList.addAll((List<Gsm>) data);
                }
                listWhiteAdapter.notifyDataSetChanged();
                break;
        }
    }
}
