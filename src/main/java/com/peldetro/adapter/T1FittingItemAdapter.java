/*
 * Fills each row of a list of T1 fittings from its T1Fitting record: the icon, name, position,
 * protection state, low-voltage marker and, for category 0x0A, temperature and humidity readings.
 * getView decodes the fitting's type byte in two steps. It first takes the upper nibble for the
 * category, then for some categories the full byte for the exact model, and it overlays a
 * per-state icon on the category's base icon. Row widgets are reset at the start of each call
 * because the holder may return a recycled row that still shows another fitting's layout. The
 * arrow flag is the only adapter-wide state; showArrow changes it and asks the list to redraw.
 */
package com.peldetro.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.myClass.CommonBaseAdapter;
import com.peldetro.myClass.CommonViewHolder;
import com.ralsanix.T1Fitting;

import java.util.List;

/**
 * Binds T1Fitting records to a row layout chosen by the caller. That layout must contain every
 * view id looked up in getView, including a low_power ImageView whose drawable is an
 * AnimationDrawable.
 */
public class T1FittingItemAdapter extends CommonBaseAdapter<T1Fitting> {

    /**
     * When true, each row's arrow view is VISIBLE, otherwise INVISIBLE; it starts true, so arrows
     * show until showArrow(false) is called.
     */
    private boolean showArrow = true;

    /**
     * id is the row layout resource handed to the base class, which later uses it as resourceId
     * when rows are created or reused.
     */
    public T1FittingItemAdapter(Context context, List<T1Fitting> datas, int id) {
        super(context, datas, id);
    }

    /**
     * Builds one row in a fixed order: reset visibilities, pick the icon by type and data state,
     * show the low-voltage marker, set the state label, then set text, arrow and background. Later
     * steps can override earlier visibility choices; for example, the state step hides station for
     * type 0xA3.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With an empty list there is no row to build, so null is returned before datas is read.
        if (getCount() == 0) {
            return null;
        }
        CommonViewHolder viewHolder = CommonViewHolder.getInstance(context, convertView, parent, resourceId);
        T1Fitting fitting = datas.get(position);
        ImageView type = (ImageView) viewHolder.getView(R.id.type), lowPower = (ImageView) viewHolder.getView(R.id.low_power);
        TextView name = (TextView) viewHolder.getView(R.id.name), station = (TextView) viewHolder.getView(R.id.station), position2 = (TextView) viewHolder.getView(R.id.position);
        LinearLayout all = (LinearLayout) viewHolder.getView(R.id.all);
        TextView heat = (TextView) viewHolder.getView(R.id.heat), humidity = (TextView) viewHolder.getView(R.id.humidity);
        // Restores the defaults before the type switch hides anything, so a recycled row that last
        // showed a remote (station and maybe position hidden) or a 0xA3 fitting (heat layout
        // shown) starts clean.
        position2.setVisibility(View.VISIBLE);
        station.setVisibility(View.VISIBLE);
        viewHolder.getView(R.id.heat_layout).setVisibility(View.GONE);
        viewHolder.getView(R.id.air_layout).setVisibility(View.GONE);
        // Upper nibble of the type selects the fitting category; data state 1/2/4/5 = binding/bind failed/unbinding/unbind failed
        switch (((byte) (fitting.getType() >> 4) & 0xF)) {
            // Example: type 0x25 shifts to 0x02 and lands here; the infrared icons are set first,
            // then replaced by the curtain icons below.
            case 0x01:
            case 0x02:
                type.setImageResource(R.mipmap.t1_fitting_infrared);
                // The base icon set just above stays for any data state not listed, such as 3;
                // only states 1, 2, 4 and 5 swap it for a state icon.
                switch (fitting.getDataState()) {
                    case 1:
                        type.setImageResource(R.mipmap.t1_fitting_infrared_binding);
                        break;
                    case 2:
                        type.setImageResource(R.mipmap.t1_fitting_infrared_bind_fail);
                        break;
                    case 4:
                        type.setImageResource(R.mipmap.t1_fitting_infrared_unbinding);
                        break;
                    case 5:
                        type.setImageResource(R.mipmap.t1_fitting_infrared_unbind_fail);
                        break;
                }
                // This compares the full byte, not the nibble, so among the 0x1X and 0x2X types
                // only 0x25 gets curtain icons.
                if (fitting.getType() == 0x25) {
                    type.setImageResource(R.mipmap.t1_fitting_curtain);
                    switch (fitting.getDataState()) {
                        case 1:
                            type.setImageResource(R.mipmap.t1_fitting_curtain_binding);
                            break;
                        case 2:
                            type.setImageResource(R.mipmap.t1_fitting_curtain_bind_fail);
                            break;

                        case 4:
                            type.setImageResource(R.mipmap.t1_fitting_curtain_unbinding);
                            break;
                        case 5:
                            type.setImageResource(R.mipmap.t1_fitting_curtain_unbind_fail);
                            break;
                    }
                }
                break;
            case 0x03:
                type.setImageResource(R.mipmap.t1_fitting_magnetic);
                switch (fitting.getDataState()) {
                    case 1:
                        type.setImageResource(R.mipmap.t1_fitting_magnetic_binding);
                        break;
                    case 2:
                        type.setImageResource(R.mipmap.t1_fitting_magnetic_bind_fail);
                        break;
                    case 4:
                        type.setImageResource(R.mipmap.t1_fitting_magnetic_unbinding);
                        break;
                    case 5:
                        type.setImageResource(R.mipmap.t1_fitting_magnetic_unbind_fail);
                        break;
                }
                break;
            // Categories 0x04, 0x06 and 0x08 all use the same gas icon set.
            case 0x04:
                type.setImageResource(R.mipmap.t1_fitting_gas);
                switch (fitting.getDataState()) {
                    case 1:
                        type.setImageResource(R.mipmap.t1_fitting_gas_binding);
                        break;
                    case 2:
                        type.setImageResource(R.mipmap.t1_fitting_gas_bind_fail);
                        break;
                    case 4:
                        type.setImageResource(R.mipmap.t1_fitting_gas_unbinding);
                        break;
                    case 5:
                        type.setImageResource(R.mipmap.t1_fitting_gas_unbind_fail);
                        break;
                }
                break;
            case 0x05:
                type.setImageResource(R.mipmap.t1_fitting_smoke);
                switch (fitting.getDataState()) {
                    case 1:
                        type.setImageResource(R.mipmap.t1_fitting_smoke_binding);
                        break;
                    case 2:
                        type.setImageResource(R.mipmap.t1_fitting_smoke_bind_fail);
                        break;
                    case 4:
                        type.setImageResource(R.mipmap.t1_fitting_smoke_unbinding);
                        break;
                    case 5:
                        type.setImageResource(R.mipmap.t1_fitting_smoke_unbind_fail);
                        break;
                }
                break;
            case 0x06:
                type.setImageResource(R.mipmap.t1_fitting_gas);
                switch (fitting.getDataState()) {
                    case 1:
                        type.setImageResource(R.mipmap.t1_fitting_gas_binding);
                        break;
                    case 2:
                        type.setImageResource(R.mipmap.t1_fitting_gas_bind_fail);
                        break;
                    case 4:
                        type.setImageResource(R.mipmap.t1_fitting_gas_unbinding);
                        break;
                    case 5:
                        type.setImageResource(R.mipmap.t1_fitting_gas_unbind_fail);
                        break;
                }
                break;
            case 0x07:
                type.setImageResource(R.mipmap.t1_fitting_water);
                switch (fitting.getDataState()) {
                    case 1:
                        type.setImageResource(R.mipmap.t1_fitting_water_binding);
                        break;
                    case 2:
                        type.setImageResource(R.mipmap.t1_fitting_water_bind_fail);
                        break;
                    case 4:
                        type.setImageResource(R.mipmap.t1_fitting_water_unbinding);
                        break;
                    case 5:
                        type.setImageResource(R.mipmap.t1_fitting_water_unbind_fail);
                        break;
                }
                break;
            case 0x08:
                type.setImageResource(R.mipmap.t1_fitting_gas);
                switch (fitting.getDataState()) {
                    case 1:
                        type.setImageResource(R.mipmap.t1_fitting_gas_binding);
                        break;
                    case 2:
                        type.setImageResource(R.mipmap.t1_fitting_gas_bind_fail);
                        break;
                    case 4:
                        type.setImageResource(R.mipmap.t1_fitting_gas_unbinding);
                        break;
                    case 5:
                        type.setImageResource(R.mipmap.t1_fitting_gas_unbind_fail);
                        break;
                }
                break;
            // For this category the base remote icon is set first, then the full type byte picks
            // the model's own icon set. A 0x9X type not listed below, such as 0x94, keeps the base
            // remote icon whatever its data state.
            case 0x09:
                type.setImageResource(R.mipmap.t1_fitting_remote);
                switch (fitting.getType()) {
                    case 0x91:
                        // Unlike the other categories, these inner switches also handle data state
                        // 3, where they set the model's plain icon explicitly.
                        switch (fitting.getDataState()) {
                            case 1:
                                type.setImageResource(R.mipmap.t1_fitting_remote_binding);
                                break;
                            case 2:
                                type.setImageResource(R.mipmap.t1_fitting_remote_bind_fail);
                                break;
                            case 3:
                                type.setImageResource(R.mipmap.t1_fitting_remote);
                                break;
                            case 4:
                                type.setImageResource(R.mipmap.t1_fitting_remote_unbinding);
                                break;
                            case 5:
                                type.setImageResource(R.mipmap.t1_fitting_remote_unbind_fail);
                                break;
                        }
                        break;
                    case 0x92:
                        switch (fitting.getDataState()) {
                            case 1:
                                type.setImageResource(R.mipmap.t1_fitting_emergency_bind);
                                break;
                            case 2:
                                type.setImageResource(R.mipmap.t1_fitting_emergency_bind_fail);
                                break;
                            case 3:
                                type.setImageResource(R.mipmap.t1_fitting_emergency);
                                break;
                            case 4:
                                type.setImageResource(R.mipmap.t1_fitting_emergency_unbind);
                                break;
                            case 5:
                                type.setImageResource(R.mipmap.t1_fitting_emergency_unbind_fail);
                                break;
                        }
                        break;
                    case 0x93:
                        switch (fitting.getDataState()) {
                            case 1:
                                type.setImageResource(R.mipmap.t1_fitting_remote_control_bind);
                                break;
                            case 2:
                                type.setImageResource(R.mipmap.t1_fitting_remote_control_bind_fail);
                                break;
                            case 3:
                                type.setImageResource(R.mipmap.t1_fitting_remote_control);
                                break;
                            case 4:
                                type.setImageResource(R.mipmap.t1_fitting_remote_control_unbind);
                                break;
                            case 5:
                                type.setImageResource(R.mipmap.t1_fitting_remote_control_unbind_fail);
                                break;
                        }
                        break;
                    case 0x95:
                        switch (fitting.getDataState()) {
                            case 1:
                                type.setImageResource(R.mipmap.t1_fitting_siren_bind);
                                break;
                            case 2:
                                type.setImageResource(R.mipmap.t1_fitting_siren_bind_fail);
                                break;
                            case 3:
                                type.setImageResource(R.mipmap.t1_fitting_siren);
                                break;
                            case 4:
                                type.setImageResource(R.mipmap.t1_fitting_siren_unbind);
                                break;
                            case 5:
                                type.setImageResource(R.mipmap.t1_fitting_siren_unbind_fail);
                                break;
                        }
                        break;
                }
                // Rows in this category never show the protection label, and they show the
                // position only for 0x91 and 0x93. The resets at the top of getView undo this for
                // the next fitting drawn in a recycled row.
                station.setVisibility(View.GONE);
                if (fitting.getType() != 0x93 && fitting.getType() != 0x91) {
                    position2.setVisibility(View.GONE);
                }
                break;
            case 0x0A:
                // Both readings go through string resources that take the value as a format
                // argument, so the surrounding text comes from resources, not code.
                heat.setText(context.getString(R.string.t1_fitting_heat_unit, fitting.getTemperature()));
                humidity.setText(context.getString(R.string.t1_fitting_humidity_unit, fitting.getHumidness()));
                // A reading turns red only when it is strictly outside its min..max limits; a
                // value equal to a limit counts as in range. Example: with max 30, a temperature
                // of 31 is red and 30 gets the protect color. Both branches set a color, so a
                // recycled row does not keep red.
                if (fitting.getTemperature() > fitting.getMaxTemperature() || fitting.getTemperature() < fitting.getMinTemperature()) {
                    heat.setTextColor(context.getResources().getColor(R.color.red));
                } else {
                    heat.setTextColor(context.getResources().getColor(R.color.protect));
                }
                if (fitting.getHumidness() > fitting.getMaxHumidness() || fitting.getHumidness() < fitting.getMinHumidness()) {
                    humidity.setTextColor(context.getResources().getColor(R.color.red));
                } else {
                    humidity.setTextColor(context.getResources().getColor(R.color.protect));
                }
                // Category 0x0A reuses the water icon set of category 0x07.
                type.setImageResource(R.mipmap.t1_fitting_water);
                switch (fitting.getDataState()) {
                    case 1:
                        type.setImageResource(R.mipmap.t1_fitting_water_binding);
                        break;
                    case 2:
                        type.setImageResource(R.mipmap.t1_fitting_water_bind_fail);
                        break;
                    case 4:
                        type.setImageResource(R.mipmap.t1_fitting_water_unbinding);
                        break;
                    case 5:
                        type.setImageResource(R.mipmap.t1_fitting_water_unbind_fail);
                        break;
                }
                break;
        }
        // The low_power drawable is cast and started every time the row is built; the cast throws
        // if the layout gives that ImageView a drawable that is not an AnimationDrawable.
        if (fitting.isLowVoltage()) {
            lowPower.setVisibility(View.VISIBLE);
            ((AnimationDrawable) lowPower.getDrawable()).start();
        } else {
            lowPower.setVisibility(View.GONE);
        }
        // Sets the station label by the fitting's state. A state outside 1 to 5 leaves the text
        // and color unchanged.
        switch (fitting.getState()) {
            case 1:
            case 2:
                if (fitting.getState() == 1) {
                    station.setText(R.string.t1_fitting_protect);
                    station.setTextColor(context.getResources().getColor(R.color.protect));
                } else if (fitting.getState() == 2) {
                    station.setText(R.string.t1_fitting_unprotect);
                    station.setTextColor(context.getResources().getColor(R.color.main_disable));
                }
                // Type 0xA3 (category 0x0A) swaps the protection label for the heat layout only
                // while its state is 1 or 2. In states 3 to 5 the label shows and the heat layout
                // stays hidden from the reset.
                if (fitting.getType() == 0xA3) {
                    station.setVisibility(View.GONE);
                    viewHolder.getView(R.id.heat_layout).setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                station.setText(R.string.t1_fitting_tamper);
                station.setTextColor(context.getResources().getColor(R.color.warning));
                break;
            case 4:
                station.setText(R.string.t1_fitting_warning);
                station.setTextColor(context.getResources().getColor(R.color.warning));
                break;
            case 5:
                station.setText(R.string.t1_fitting_offline);
                station.setTextColor(context.getResources().getColor(R.color.warning));
                break;
        }
        name.setText(fitting.getName(context));
        // Selecting the TextViews lets a TextView set to marquee ellipsizing scroll text too long
        // to fit; the position text below is selected for the same reason.
        name.setSelected(true);
        position2.setText(fitting.getPosition(context));
        position2.setSelected(true);
        // INVISIBLE rather than GONE keeps the arrow's space, so row content does not shift when
        // arrows are toggled.
        if (showArrow) {
            viewHolder.getView(R.id.arrow).setVisibility(View.VISIBLE);
        } else {
            viewHolder.getView(R.id.arrow).setVisibility(View.INVISIBLE);
        }
        // Off-net fittings get a fixed background color. Both branches set a background, so a
        // recycled row does not keep the off-net color.
        if (fitting.isOffNet()) {
            all.setBackgroundColor(0xFFD4D5D6);
        } else {
            all.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        }

        return viewHolder.getConvertView();
    }

    /**
     * Changes the flag for all rows and calls notifyDataSetChanged, so the list rebuilds its rows
     * with the new arrow visibility.
     */
    public void showArrow(boolean show) {
        this.showArrow = show;
        notifyDataSetChanged();
    }
}
