/*
 * Shows a device-picking screen and hands the chosen entry back to the caller as an activity
 * result. The integer in the launching intent's action picks the layout and the button ids. For
 * action 2, initView adds a two-tab scan/match switcher. One shared click listener turns each
 * press into a position, and doSelect returns it with result code 1; back returns code 0.
 */
package com.peldetro.sub_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.myClass.MyBaseActivity;
import com.peldetro.myClass.SimpleChange;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceCommonActivity extends MyBaseActivity {

    /**
     * Read from the intent action: 0 is the device scan screen, 1 and 2 are the fitting screens,
     * and only 2 gets the scan/match tabs.
     */
    private int action = 0;

    /**
     * A button's index in this array becomes the returned position, so the order of ids matters.
     */
    private int []buttonRes;
    public AddDeviceCommonActivity(){
        onCreateFlag = true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intent action must be a decimal integer string, otherwise Integer.valueOf throws and
        // the activity fails to start.
        action = Integer.valueOf(getIntent().getAction());
        if (action == 0){
            layoutResID = R.layout.activity_scan_device;
            buttonRes = new int[]{R.id.button1,R.id.button2,R.id.button3,R.id.button4,
                    R.id.button5,R.id.button6,R.id.button7,R.id.button8};
        }else{
            if (action == 1){
                layoutResID = R.layout.activity_scan_t1_fitting;
            }else if (action == 2){
                layoutResID = R.layout.activity_scan_t1_fitting_match;
            }

            // Any action other than 0 gets ten buttons, but only 1 and 2 choose a layout here.
            buttonRes = new int[]{R.id.button1,R.id.button2,R.id.button3,R.id.button4,
                    R.id.button5,R.id.button6,R.id.button7,R.id.button8,R.id.button9,R.id.button10};
        }
        // Called only after layoutResID and buttonRes have been chosen for this action.
        super.initActivity();
    }

    @Override
    public void initListView() {

    }



    /**
     * Static, so the last chosen tab lives on across openings of this screen in the same process,
     * and executeChange below applies it again.
     */
    private static int action_select = 0;
    private SimpleChange change;
    @Override
    public void initView() {
        if (action == 2){
            List<TextView> textViews = new ArrayList<TextView>();
            textViews.add((TextView) findViewById(R.id.scan_text));
            textViews.add((TextView) findViewById(R.id.match_text));

            List<ImageView> imageViews = new ArrayList<ImageView>();
            imageViews.add((ImageView) findViewById(R.id.scan));
            imageViews.add((ImageView) findViewById(R.id.match));

            List<Integer> images0 = new ArrayList<Integer>();
            images0.add(R.mipmap.scan_disable);
            images0.add(R.mipmap.scan_match_disable);

            List<Integer> images1 = new ArrayList<Integer>();
            images1.add(R.mipmap.scan);
            images1.add(R.mipmap.scan_match);

            change = new SimpleChange(this, textViews, android.R.color.black,
                    android.R.color.white, imageViews, images0 , images1){
                @Override
                public void changeOther(int position) {
                    // Stores the tab for the next launch, then gives the selected label the active
                    // background and every other label the disabled one.
                    action_select = position;

                    if (textViewSet.size() == 0){
                        return;
                    }
                    for (int i = 0;i < textViewSet.size();i++){
                        if (i != position){
                            textViewSet.get(i).setBackgroundResource(R.drawable.register_btn_diable);
                        }
                    }
                    textViewSet.get(position).setBackgroundResource(R.drawable.register_btn);
                }
            };
            change.executeChange(action_select);

        }
    }



    @Override
    public void initButton() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                for (int index = 0; index < buttonRes.length; index++){
                    if (id == buttonRes[index]){
                        // In the scan tab, or with no tabs, the position is the index itself (0 to
                        // 9). In the match tab it is index plus one with bit 0x400 set, so index 2
                        // gives 3 | 0x400 = 1027, which never clashes with the 1023 and 1024
                        // codes.
                        int position = index;
                        // in the match tab the result is flagged with 0x400
                        if (change != null && change.getCurrentPosition() == 1){
                            position = (index + 1) | 0x400;
                        }
                        doSelect(position);
                        break;
                    }
                }
                // The scan image returns 1023 only in the scan tab or when there are no tabs; the
                // match image returns 1024 only in the match tab.
                if (id == R.id.scan){
                    if (change == null || change.getCurrentPosition() == 0){
                        doSelect(1023);
                    }
                }else if (id == R.id.match){
                    if (change == null || change.getCurrentPosition() == 1){
                        doSelect(1024);
                    }
                }else if (id == R.id.scan_text){
                    change.executeChange(0);
                }else if (id == R.id.match_text){
                    change.executeChange(1);
                }else if (id == R.id.back){
                    onBackPressed();
                }
            }
        };

        findViewById(R.id.back).setOnClickListener(listener);

        for (int res:buttonRes){
            findViewById(res).setOnClickListener(listener);
        }
        findViewById(R.id.scan).setOnClickListener(listener);

        // These views are wired only for action 2, the only case where change is built, so their
        // branches above never see change as null.
        if (action == 2){
            findViewById(R.id.scan_text).setOnClickListener(listener);
            findViewById(R.id.match_text).setOnClickListener(listener);
            findViewById(R.id.match).setOnClickListener(listener);
        }
    }

    private void doSelect(int position){
        Intent i=new Intent();
        i.setAction(String.valueOf(position));
        // Result code 1 signals a pick; the caller reads the position back from the intent action
        // string.
        this.setResult(1,i);
        finish();
    }
    @Override
    public void onBackPressed() {
        setResult(0);
        finish();
    }
}
