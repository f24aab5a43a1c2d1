/*
 * First step of building an interconnection rule, with all selection state held on the host
 * AddActivity: trigger devices, fittings, chosen positions, chosen action index and the time
 * range. Three buttons open pickers: a trigger device list, a condition list for the current
 * fitting and a TimingActivity for the time window. The public selectDeviceComplete and
 * refreshAction redraw this screen from the activity's stored state once a choice has been
 * recorded there. Choosing a device or swiping to another fitting resets the action index to zero,
 * so that the index always refers to the condition list now on screen.
 */
package com.peldetro.frames;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.peldetro.R;
import com.peldetro.control.InterconnectedManage;
import com.peldetro.data.SingleDevice;
import com.peldetro.sub_activity.interconnected.AddActivity;
import com.peldetro.sub_activity.interconnected.TimingActivity;
import com.peldetro.widget.SelectPageUtils;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.T1Fitting;

import java.util.ArrayList;

public class InterconnectedAddStep1Fragment extends Fragment {
    private View view;
    /**
     * Host activity, cast once in onCreateView; every read and write of selection state goes
     * through it.
     */
    private AddActivity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast requires AddActivity as host; any other activity throws ClassCastException
        // here.
        activity = (AddActivity) getActivity();
        view = inflater.inflate(R.layout.fragment_interconnected_add_1,null);
        initView();
        initButton();
        return view;
    }

    private void initView(){
        // The fitting carousel stays hidden until a trigger device is chosen, and
        // selectDeviceComplete makes it visible.
        view.findViewById(R.id.select_layout).setVisibility(View.GONE);
    }

    private void initButton(){
        // One listener serves all three buttons and dispatches on the clicked view's id.
        OnClickNoDoubleListener onClickNoDoubleListener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.interconnected_trigger:
                        jumpToSelectT1();
                        break;
                    case R.id.action:
                        jumpToSelectCondition();
                        break;
                    case R.id.time:
                        jumpToSelectTime();
                        break;
                }
            }
        };

        view.findViewById(R.id.interconnected_trigger).setOnClickListener(onClickNoDoubleListener);
        view.findViewById(R.id.action).setOnClickListener(onClickNoDoubleListener);
        view.findViewById(R.id.time).setOnClickListener(onClickNoDoubleListener);
    }

    /**
     * Builds parallel name and icon lists from triggerDevices, e.g. a device of type 3 adds its
     * name and the f1 icon; a type outside 1–4 adds a name but no icon.
     */
    private void jumpToSelectT1(){
        ArrayList<String> nameList = new ArrayList<>();
        ArrayList<Integer> itemPicArr = new ArrayList<>();
        for (int i=0;i< activity.triggerDevices.size();i++){
            nameList.add(activity.triggerDevices.get(i).getName());
            switch (activity.triggerDevices.get(i).getType()){
                case 1:
                    itemPicArr.add(R.mipmap.t1_ico);
                    break;
                case 2:
                    itemPicArr.add(R.mipmap.device_peephole_brivaro_itemlogo);
                    break;
                case 3:
                    itemPicArr.add(R.mipmap.f1_ico);
                    break;
                case 4:
                    itemPicArr.add(R.mipmap.lht201_ico);
                    break;
            }
        }
        // Each picker passes its own tag string, so this request can be told apart from the
        // condition and time requests.
        new SelectPageUtils(activity,"step1Fragment.selectT1",R.string.interconnected_step_1_label_2,nameList,itemPicArr,null,true);
    }

    private void jumpToSelectCondition(){
        // The offered conditions depend on the type of the fitting currently selected in the
        // carousel.
        ArrayList<String> conditions = InterconnectedManage.getFittingCondition(activity, activity.fittingArrayList.get(activity.selectT1FittingPosition).getType());
        boolean []selected=new boolean[conditions.size()];
        // Marks the current choice in a one-hot array, e.g. three conditions with action 1 give
        // {false, true, false}; selectT1FittingAction must be below conditions.size().
        selected[activity.selectT1FittingAction]=true;
        new SelectPageUtils(activity,"step1Fragment.selectCondition",R.string.interconnected_step_1_label_4,conditions,selected,true);
    }

    private void jumpToSelectTime(){
        Intent intent = new Intent(activity, TimingActivity.class);
        intent.setAction("step1Fragment.selectTime");
        // Start and end go out as their getTime() values, alongside which bound is being edited.
        intent.putExtra("startTime",activity.startTime.getTime());
        intent.putExtra("endTime",activity.endTime.getTime());
        intent.putExtra("selectStart",activity.selectStart);
        // Started from the activity rather than the fragment, so the result is delivered to the
        // activity's onActivityResult with request code 0.
        activity.startActivityForResult(intent,0);
    }


    /**
     * Requires selectTriggerPosition to be set and fittingArrayList to hold that trigger's
     * fittings before it is called.
     */
    public void selectDeviceComplete() {
        SingleDevice trigger = activity.triggerDevices.get(activity.selectTriggerPosition);

        view.findViewById(R.id.select_layout).setVisibility(View.VISIBLE);
        TextView name = (TextView) view.findViewById(R.id.interconnected_trigger_name);
        ConvenientBanner convenientBanner = (ConvenientBanner) view.findViewById(R.id.select);

        name.setText(trigger.getName());

        // One carousel page per fitting in activity.fittingArrayList, each bound by
        // MyFittingHolderView.
        convenientBanner.setPages(
                new CBViewHolderCreator<MyFittingHolderView>() {
                    @Override
                    public MyFittingHolderView createHolder() {
                        return new MyFittingHolderView();
                    }
                }, activity.fittingArrayList);
        convenientBanner.setPageIndicator(new int[]{R.mipmap.viewpage_point, R.mipmap.viewpage_point_select});
        // No wrap-around, so the page position maps directly to an index in fittingArrayList.
        convenientBanner.setCanLoop(false);
        convenientBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                activity.selectT1FittingPosition = position;
                // A new fitting may have fewer conditions, so the old action index is dropped and
                // reset to the first condition.
                activity.selectT1FittingAction = 0;
                refreshAction();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Returns to the first page and resets the stored position and action to match, so the
        // view, the state and the label agree when the device is chosen again.
        convenientBanner.setcurrentitem(0);
        activity.selectT1FittingPosition = 0;
        activity.selectT1FittingAction = 0;
        refreshAction();
    }

    /**
     * Binds one fitting to a carousel page, showing its picture and display name.
     */
    private class MyFittingHolderView implements Holder<T1Fitting> {
        private View v;
        private ImageView imageView;
        private TextView textView;

        @Override
        public View createView(Context context) {

            LayoutInflater minflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = minflater.inflate(R.layout.item_interconnected_select, null);
            imageView = (ImageView) v.findViewById(R.id.pic);
            textView = (TextView) v.findViewById(R.id.name);
            return v;
        }

        @Override
        public void UpdateUI(Context context, int position, T1Fitting data) {
            // A zero resource means the fitting has no HD image, so a picture is chosen by the
            // trigger device's type; types outside 1–4 leave the image as it was.
            int res = data.getFittingImageResHD();
            if (res != 0){
                imageView.setImageResource(res);
            }else{
                switch (activity.triggerDevices.get(activity.selectTriggerPosition).getType()){
                    case 1:
                        imageView.setImageResource(R.mipmap.interconnected_t1);
                        break;
                    case 2:
                        imageView.setImageResource(R.mipmap.interconnected_cat);
                        break;
                    case 3:
                        imageView.setImageResource(R.mipmap.interconnected_f1);
                        break;
                    case 4:
                        imageView.setImageResource(R.mipmap.interconnected_lht201);
                        break;
                }
            }
            textView.setText(data.getName(context));
        }
    }

    /**
     * Redraws the action label from the stored fitting and action index; both indices must be
     * within their lists.
     */
    public void refreshAction(){
        TextView action = (TextView)view.findViewById(R.id.action0);
        ArrayList<String> conditions = InterconnectedManage.getFittingCondition(activity, activity.fittingArrayList.get(activity.selectT1FittingPosition).getType());
        action.setText(conditions.get(activity.selectT1FittingAction));
    }

    /**
     * Always reports the input as valid.
     */
    private boolean checkLegal() {
        return true;
    }
}
