/*
 * Second step of the rule: the user picks the responding device from a carousel over the host
 * activity's responseDevices list, then picks that device's action. The chosen position and action
 * index are written back to AddActivity; swiping resets the action to zero and redraws the label.
 * The action picker receives per-item enable flags, and a device of type 4 has its second entry
 * relabelled and enabled.
 */
package com.peldetro.frames;

import android.content.Context;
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
import com.peldetro.widget.SelectPageUtils;
import com.ralsanix.OnClickNoDoubleListener;

import java.util.ArrayList;

public class InterconnectedAddStep2Fragment extends Fragment {
    private View view;
    private AddActivity activity;
    /**
     * Refers to the same list object as activity.responseDevices; it is assigned in initView, not
     * copied.
     */
    ArrayList<SingleDevice> devices;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (AddActivity) getActivity();
        view = inflater.inflate(R.layout.fragment_interconnected_add_2,null);
        initView();
        initButton();
        return view;
    }

    private void initView(){
        devices = activity.responseDevices;

        ConvenientBanner convenientBanner = (ConvenientBanner) view.findViewById(R.id.select);
        // One page per responding device, with no wrap-around, so the page position equals the
        // list index.
        convenientBanner.setPages(
                new CBViewHolderCreator<MyResponseHolderView>() {
                    @Override
                    public MyResponseHolderView createHolder() {
                        return new MyResponseHolderView();
                    }
                }, devices);
        convenientBanner.setPageIndicator(new int[]{R.mipmap.viewpage_point, R.mipmap.viewpage_point_select});
        convenientBanner.setCanLoop(false);
        convenientBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A different device may offer different actions, so the action index goes back to
                // 0 before the label is redrawn.
                activity.selectResponsePosition = position;
                activity.selectResponseAction = 0;
                refreshAction();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Starts on the first device and stores matching state, so the label is valid before any
        // swipe.
        convenientBanner.setcurrentitem(0);
        activity.selectResponsePosition = 0;
        activity.selectResponseAction = 0;
        refreshAction();

    }

    private void initButton(){
        OnClickNoDoubleListener onClickNoDoubleListener = new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.action:
                        jumpToSelectCondition();
                        break;
                }
            }
        };

        // Only the action button is wired here; the device is chosen by swiping the carousel.
        view.findViewById(R.id.action).setOnClickListener(onClickNoDoubleListener);
    }

    private void jumpToSelectCondition(){
        ArrayList<String> responseAction = InterconnectedManage.getResponseAction(activity,devices.get(activity.selectResponsePosition));
        boolean []selected=new boolean[responseAction.size()];
        // One-hot marker of the current action; selectResponseAction must be below
        // responseAction.size().
        selected[activity.selectResponseAction]=true;

        // Enable flags match actions by position: by default the first and third are enabled and
        // the second is disabled.
        boolean[] actionEnabled = {true,false,true};
        if (devices.get(activity.selectResponsePosition).getType() == 4){
            // For a type 4 device the second action gets a different label and is enabled, e.g.
            // the flags become {true, true, true}.
            responseAction.set(1,getString(R.string.interconnected_video_tf));
            actionEnabled[1] = true;
        }
        new SelectPageUtils(activity,"step2Fragment.selectCondition",R.string.interconnected_step_2,responseAction,selected,actionEnabled,true);
    }

    /**
     * Maps a device type code to its carousel picture; codes not listed leave the image unset, and
     * the name is always shown.
     */
    private class MyResponseHolderView implements Holder<SingleDevice> {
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
        public void UpdateUI(Context context, int position, SingleDevice data) {
            switch (data.getType()){
                case 2:
                    imageView.setImageResource(R.mipmap.interconnected_cat);
                    break;
                case 4:
                    imageView.setImageResource(R.mipmap.interconnected_lht201);
                    break;
                case 1104:
                    imageView.setImageResource(R.mipmap.interconnected_foscam2607);
                    break;
                case 1101:
                case 1102:
                    imageView.setImageResource(R.mipmap.interconnected_foscam1608pv2);
                    break;
                case 1103:
                    imageView.setImageResource(R.mipmap.interconnected_foscam2403);
                    break;
                case 1002:
                    imageView.setImageResource(R.mipmap.interconnected_c2c);
                    break;
                case 1001:
                    imageView.setImageResource(R.mipmap.interconnected_c6);
                    break;
            }
            textView.setText(data.getName());
        }
    }

    /**
     * Redraws the action label from the stored device position and action index.
     */
    public void refreshAction(){
        TextView action = (TextView)view.findViewById(R.id.action0);
        ArrayList<String> responseAction = InterconnectedManage.getResponseAction(activity,devices.get(activity.selectResponsePosition));
        action.setText(responseAction.get(activity.selectResponseAction));
    }
}
