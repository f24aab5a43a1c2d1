/*
 * Final summary step, showing the chosen trigger fitting with its condition on the left and the
 * responding device with its action on the right. It also holds the rule name input, pre-filled
 * from activity.name. initView reads the indices set in the earlier steps and runs again whenever
 * the fragment is shown, so the summary tracks later changes. checkInput checks the name, showing
 * a field error when it is empty or a toast when TextHelper rejects it.
 */
package com.peldetro.frames;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.control.InterconnectedManage;
import com.peldetro.data.SingleDevice;
import com.peldetro.helper.TextHelper;
import com.peldetro.sub_activity.interconnected.AddActivity;
import com.ralsanix.T1Fitting;
import com.ralsanix.Tt;

import java.util.ArrayList;

public class InterconnectedAddStep3Fragment extends Fragment {
    private View view;
    private EditText nameInput;
    private AddActivity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (AddActivity) getActivity();
        view = inflater.inflate(R.layout.fragment_interconnected_add_3,null);
        initView();
        return view;
    }

    private void initView(){
        ImageView leftImg = (ImageView) view.findViewById(R.id.left_img);
        TextView leftName = (TextView) view.findViewById(R.id.left_name);
        TextView leftAction = (TextView) view.findViewById(R.id.left_action);
        ImageView rightImg = (ImageView) view.findViewById(R.id.right_img);
        TextView rightName = (TextView) view.findViewById(R.id.right_name);
        TextView rightAction = (TextView) view.findViewById(R.id.right_action);

        // Uses the fitting and action indices stored by step 1; both must still be valid for the
        // current lists.
        T1Fitting fitting = activity.fittingArrayList.get(activity.selectT1FittingPosition);

        // Uses the regular, non-HD image; 0 means none, so the trigger device's type picks a
        // fallback, and other types keep res at 0.
        int res = fitting.getFittingImageRes();
        if (res == 0){
            switch (activity.triggerDevices.get(activity.selectTriggerPosition).getType()){
                case 1:
                    res = R.mipmap.t1_ico;
                    break;
                case 2:
                    res = R.mipmap.device_peephole_brivaro_itemlogo;
                    break;
                case 3:
                    res = R.mipmap.f1_ico;
                    break;
                case 4:
                    res = R.mipmap.lht201_ico;
                    break;
                default:
                    break;
            }
        }

        leftImg.setImageResource(res);
        leftName.setText(fitting.getName(activity));
        ArrayList<String> conditions = InterconnectedManage.getFittingCondition(activity, fitting.getType());
        leftAction.setText(conditions.get(activity.selectT1FittingAction));

        SingleDevice singleDevice = activity.responseDevices.get(activity.selectResponsePosition);
        // Only guards a null element; the position must still be within responseDevices.
        if ( singleDevice != null){
            switch (singleDevice.getType()){
                case 2:
                    rightImg.setImageResource(R.mipmap.interconnected_cat);
                    break;
                case 4:
                    rightImg.setImageResource(R.mipmap.interconnected_lht201);
                    break;
                case 1104:
                    rightImg.setImageResource(R.mipmap.interconnected_foscam2607);
                    break;
                case 1101:
                case 1102:
                    rightImg.setImageResource(R.mipmap.interconnected_foscam1608pv2);
                    break;
                case 1103:
                    rightImg.setImageResource(R.mipmap.interconnected_foscam2403);
                    break;
                case 1002:
                    rightImg.setImageResource(R.mipmap.interconnected_c2c);
                    break;

                case 1001:
                    rightImg.setImageResource(R.mipmap.interconnected_c6);
                    break;
            }

            rightName.setText(singleDevice.getName());
            ArrayList<String> responseAction = InterconnectedManage.getResponseAction(activity, singleDevice);
            rightAction.setText(responseAction.get(activity.selectResponseAction));
        }

        nameInput = (EditText) view.findViewById(R.id.input);
        // Restores a previously stored name; when none is stored, the field keeps whatever text it
        // already holds.
        if (!TextUtils.isEmpty(activity.name)){
            nameInput.setText(activity.name);
        }
    }

    public boolean checkInput() {
        // Reset errors.
        nameInput.setError(null);

        // setName stores any non-empty text into activity.name before the legality check, so a
        // rejected name is still written there.
        if (setName()){
            // A result of 0 means legal; any other value is used as a string resource id for the
            // message shown.
            int res = TextHelper.checkNameLegal(nameInput.getText().toString());
            if ( res != 0){
                Tt.show(activity,getString(res));
                return false;
            }else{
                return true;
            }
        }else{
            nameInput.setError(getString(R.string.error_field_required));
            nameInput.requestFocus();
            return false;
        }
    }

    /**
     * Returns false and leaves activity.name unchanged when the field is empty; otherwise it
     * stores the text and returns true.
     */
    public boolean setName(){
        String name = nameInput.getText().toString();
        if (!TextUtils.isEmpty(name)) {
            activity.name = name;
            return true;
        }else
            return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Rebuilds the summary each time the fragment becomes visible, since the choices in steps
        // 1 and 2 may have changed meanwhile.
        if (!hidden){
            initView();
        }
    }
}
