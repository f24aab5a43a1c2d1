/*
 * Builds the rows of a per-fitting arming list for one fixed mode. Each row shows the fitting's
 * name and position. Fittings whose type has an upper nibble of 1, 2 or 3 also get a switch preset
 * from their flag for that mode, and other fittings show a disabled marker instead. Toggling a
 * switch reports the fitting's part id, the adapter's mode and the new on/off value to the
 * listener given at construction.
 */
package com.peldetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.myClass.CommonBaseAdapter;
import com.peldetro.myClass.CommonViewHolder;
import com.ralsanix.SwitchView;
import com.ralsanix.T1Fitting;

import java.util.List;

public class T1SetFittingItemAdapter extends CommonBaseAdapter<T1Fitting> {

    /**
     * Set once in the constructor and never changed here; it picks which of the fitting's three
     * defend flags drives the switch, and it is passed back in every listener call.
     */
    private int mode = 0;
    private OnChangeArmListener listener;

    public T1SetFittingItemAdapter(Context context, List<T1Fitting> datas, int model, OnChangeArmListener listener) {
        super(context, datas, R.layout.item_t1_fitting_set);
        this.mode = model;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final T1Fitting t1Fitting = datas.get(position);
        if (getCount() == 0) {
            return null;
        }
        boolean isUse = false;
        CommonViewHolder viewHolder = CommonViewHolder.getInstance(context, convertView, parent, resourceId);
        TextView t1FittingName = (TextView) viewHolder.getView(R.id.t1_fitting_name);
        TextView t1FittingPosition = (TextView) viewHolder.getView(R.id.t1_fitting_position);
        SwitchView switchView = (SwitchView) viewHolder.getView(R.id.t1_fitting_set);
        ImageView disable = (ImageView) viewHolder.getView(R.id.t1_fitting_set_disable);

        t1FittingName.setText(t1Fitting.getName(context));
        t1FittingName.setSelected(true);
        t1FittingPosition.setText(t1Fitting.getPosition(context));
        t1FittingPosition.setSelected(true);

        // Example: type 0x25 shifts to 0x02 and gets a switch, while 0x91 shifts to 0x09 and gets
        // the disabled marker.
        switch (((byte) (t1Fitting.getType() >> 4) & 0xF)) {
            case 0x01:
            case 0x02:
            case 0x03:
                isUse = true;
                break;
        }

        if (isUse) {
            disable.setVisibility(View.GONE);
            switchView.setVisibility(View.VISIBLE);
            // mode 0 = away, 1 = home, 2 = disarmed
            if (mode == 0) {
                switchView.toggleSwitch(t1Fitting.isMasterAwayDefend());
            } else if (mode == 1) {
                switchView.toggleSwitch(t1Fitting.isMasterHomeDefend());
            } else if (mode == 2) {
                switchView.toggleSwitch(t1Fitting.isMasterUnDefend());
            }

            // A new listener is attached on every bind, so a recycled switch reports the fitting
            // now in this row rather than the one it showed before. listener must be non-null, or
            // the callback throws.
            switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

                @Override
                public void toggleToOn(SwitchView view) {
                    listener.change(t1Fitting.getDevicePartId(), mode, true);
                }

                @Override
                public void toggleToOff(SwitchView view) {
                    listener.change(t1Fitting.getDevicePartId(), mode, false);
                }
            });
        } else {
            disable.setVisibility(View.VISIBLE);
            switchView.setVisibility(View.GONE);
        }

        return viewHolder.getConvertView();
    }

    /**
     * id comes from getDevicePartId, mode is the adapter's mode, and isOpen is true when the
     * switch is turned on.
     */
    public interface OnChangeArmListener{
        void change(String id, int mode, boolean isOpen);
    }
}
