/*
 * Renders each T1Event in a list as one row with a localized event label, a formatted timestamp
 * and the event's attribute text. getView maps the numeric event code to a string resource. For
 * some codes it also uses the high nibble of the part type, the exact part type and bit 0 of the
 * alarm type to pick the label. Bit 1 of the alarm type colors the label red. The Type given at
 * construction decides the timestamp layout: T1 splits date and time onto two lines, any other
 * type reweights and centers the time and label cells. Binding the last position calls the
 * listener's doQueryNext.
 */
package com.peldetro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.myClass.CommonBaseAdapter;
import com.peldetro.myClass.CommonViewHolder;
import com.ralsanix.Device;
import com.ralsanix.T1Event;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class T1FittingHistoryItemAdapter extends CommonBaseAdapter<T1Event> {

    /**
     * Seconds-precision pattern in the default time zone; one instance is reused for every row
     * this adapter binds.
     */
    @SuppressLint("SimpleDateFormat")
    private DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Dereferenced without a null check whenever the last row is bound, so it must be non-null.
     */
    private OnLastListener listener;
    /**
     * Fixed for the adapter's lifetime, so every row gets the same timestamp layout branch.
     */
    private Type type;

    public enum Type {
        T1, F1
    }


    /**
     * The layout handed to the base class is what getView inflates through resourceId. It must
     * hold TextViews with ids name, time and wendu, and time and name must sit in a LinearLayout,
     * since getView casts their layout params.
     */
    public T1FittingHistoryItemAdapter(Context context, List<T1Event> list, OnLastListener listener, Type type) {
        super(context, list, R.layout.item_t1_fitting_alarm);
        this.listener = listener;
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when one is supplied, so each view set below may still carry state
        // from a previously bound row.
        CommonViewHolder holder = CommonViewHolder.getInstance(context, convertView, parent, resourceId);
        TextView name = holder.getView(R.id.name);
        TextView time = holder.getView(R.id.time);
        TextView wendu = holder.getView(R.id.wendu);
        T1Event data = datas.get(position);
        // Joins every event in the whole list, each followed by a comma, and logs the result; this
        // runs on every bind, so its length grows with the list.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < datas.size(); i++) {
            builder.append(datas.get(i).toString() + ",");//报警事件
        }
        Log.d("aaaaaaa", builder.toString());
        // Clears the label first, because event codes or part types that no case matches set
        // nothing and would otherwise show a recycled row's text.
        name.setText(null);
        wendu.setText(data.getAttributes());//显示数据
        // 配件类别取自配件类型的高 4 位
        byte clusterID = (byte) ((data.getPartType() >> 4) & 0x0f);
        // Codes not listed here leave the label empty; codes sharing a case share one label.
        switch (data.getType()) {
            case 40990:
                name.setText(context.getString(R.string.t1_zigbee_soft_reset_lose));
                break;
            case 40991:
                name.setText(context.getString(R.string.t1_zigbee_soft_reset_success));
                break;
            case 40992:
                name.setText(context.getString(R.string.t1_zigbee_reset_lose));
                break;
            case 40993:
                name.setText(context.getString(R.string.t1_zigbee_reset_success));
                break;
            case 40994:
                name.setText(context.getString(R.string.t1_zigbee_net_out));
                break;
            case 40995:
                name.setText(context.getString(R.string.t1_zigbee_net));
                break;
            case 40996:
                name.setText(context.getString(R.string.t1_zigbee_delect_fitting_lose));
                break;
            case 40997:
                name.setText(context.getString(R.string.t1_zigbee_delect_fitting_success));
                break;
            case 40998:
                name.setText(context.getString(R.string.t1_zigbee_add_fitting_lose));
                break;
            case 40999:
                name.setText(context.getString(R.string.t1_zigbee_add_fitting_success));
                break;
            case 41000:
            case 42100:
            case 42200:
                name.setText(context.getString(R.string.t1_event_unknown));
                break;
            case 41010:
            case 41012:
                // Restore codes: the group picks the "back to normal" text, and groups 0x03 and
                // 0x07 are refined by the exact part type. A part type in those groups that
                // matches no branch, or a group not listed, leaves the label empty.
                switch (clusterID) {
                    case 0x02:
                        name.setText(context.getString(R.string.t1_fitting_action_statue_intrusion_ok));//入侵恢复正常
                        break;
                    case 0x03:
                        // Only 0x31 and 0x32 are handled in the 0x03 group; for example 0x33
                        // yields no label.
                        if (data.getPartType() == 0x31) {//门磁
                            name.setText(context.getString(R.string.t1_fitting_action_statue_door_close));//门关闭
                        } else if (data.getPartType() == 0x32) {//窗磁
                            name.setText(context.getString(R.string.t1_fitting_action_statue_window_close));//窗关闭
                        }
                        break;
                    case 0x04://燃气

                        name.setText(context.getString(R.string.t1_fitting_action_alarm_nature_gas_leaks_ok));//天然气泄漏恢复
                        break;
                    case 0x05:
                        name.setText(context.getString(R.string.t1_fitting_action_alarm_smoke_ok));
                        break;
                    case 0x06:
                        name.setText(context.getString(R.string.t1_fitting_action_statue_ok));
                        break;
                    case 0x07:
                        if (data.getPartType() == 0x71) {
                            name.setText(context.getString(R.string.t1_fitting_action_statue_ok));//玻璃破碎恢复
                        } else if (data.getPartType() == 0x72) {
                            name.setText(context.getString(R.string.t1_fitting_action_statue_ok));//震动恢复
                        } else if (data.getPartType() == 0x73) {
                            name.setText(context.getString(R.string.t1_fitting_action_alarm_water_ok));//泄漏恢复
                        }
                        break;
                    case 0x0a:
                        name.setText(context.getString(R.string.t1_fitting_action_statue_ok));
                        break;
                }


                break;
            case 41011:
            case 41013:
            case 41015:
                // Alarm codes, using the same groups as the restore codes above, with bit 0 of the
                // alarm type choosing between alarm and plain status wording in groups 0x02 and
                // 0x03.
                switch (clusterID) {
                    case 0x02://入侵
                        name.setText(context.getString(R.string.t1_fitting_action_statue_intrusion));//入侵
                        // Example: alarm type 0x03 & 0x01 is 1, so the status text just set is
                        // replaced with the alarm text; 0x02 & 0x01 is 0 and keeps the status
                        // text.
                        if ((data.getAlarmType() & 0x01) == 1) {
                            name.setText(context.getString(R.string.t1_fitting_action_alarm_intrusion));//入侵报警
                        }
                        break;
                    case 0x03://开合
                        // The same bit test splits door and window opening into alarm and status
                        // strings; part types other than 0x31 and 0x32 set nothing in either
                        // branch.
                        if ((data.getAlarmType() & 0x01) == 1) {
                            if (data.getPartType() == 0x31) {
                                name.setText(context.getString(R.string.t1_fitting_action_alarm_door_open));//门开
                            } else if (data.getPartType() == 0x32) {
                                name.setText(context.getString(R.string.t1_fitting_action_alarm_window_open));//窗开
                            }
                        } else {
                            if (data.getPartType() == 0x31) {
                                name.setText(context.getString(R.string.t1_fitting_action_statue_door_open));//门开
                            } else if (data.getPartType() == 0x32) {
                                name.setText(context.getString(R.string.t1_fitting_action_statue_window_open));//窗开
                            }
                        }
                        break;
                    case 0x04://燃气
                        // Gas part types 0x40 to 0x43 each have their own leak string; other part
                        // types in group 0x04 leave the label empty.
                        if (data.getPartType() == 0x40) {
                            name.setText(context.getString(R.string.t1_fitting_action_alarm_gas_leaks));
                        } else if (data.getPartType() == 0x41) {
                            name.setText(context.getString(R.string.t1_fitting_action_alarm_nature_gas_leaks));//天然气泄漏
                        } else if (data.getPartType() == 0x42) {
                            name.setText(context.getString(R.string.t1_fitting_action_alarm_coal_gas_leaks));
                        } else if (data.getPartType() == 0x43) {
                            name.setText(context.getString(R.string.t1_fitting_action_alarm_lpg_gas_leaks));
                        }
                        break;
                    case 0x05:
                        name.setText(context.getString(R.string.t1_fitting_action_alarm_smoke));
                        break;
                    case 0x06:
                        name.setText(context.getString(R.string.t1_fitting_action_alarm_excessive));
                        break;
                    case 0x07:
                        if (data.getPartType() == 0x71) {
                            name.setText(context.getString(R.string.t1_fitting_action_alarm_glass_breaks));//玻 璃 破 碎
                        } else if (data.getPartType() == 0x72) {
                            name.setText(context.getString(R.string.t1_fitting_action_alarm_vibration));//震动
                        } else if (data.getPartType() == 0x73) {
                            name.setText(context.getString(R.string.t1_fitting_action_alarm_water));//水浸泄漏
                        }
                        break;
                    case 0x0a:
                        name.setText(context.getString(R.string.t1_fitting_action_alarm_overheat));
                        break;
                }
                break;
            case 41020:
                name.setText(context.getString(R.string.t1_fitting_tamper_restore));
                break;
            case 41021:
                name.setText(context.getString(R.string.t1_fitting_tamper));//拆卸
                break;
            case 41030:
                name.setText(context.getString(R.string.t1_fitting_low_power_restore));//电量不足状态消失
                break;
            case 41031:
                name.setText(context.getString(R.string.t1_fitting_low_power));//低电量
                break;
            case 41040:
                name.setText(context.getString(R.string.t1_fitting_online));
                break;
            case 41041:
                name.setText(context.getString(R.string.t1_fitting_offline));
                break;
            case 41050:
                // setText with a resource id resolves the same string as the getString calls used
                // elsewhere.
                name.setText(R.string.t1_fitting_action_alarm_water_ok);//水浸恢复正常
                break;
            case 41051:
                name.setText(R.string.t1_fitting_action_alarm_water);//水浸报警
                break;
            case 41060:
                name.setText(R.string.t1_fitting_action_alarm_overheat_ok);//超温状态恢复
                break;
            case 41061:
                name.setText(R.string.t1_fitting_action_alarm_overheat);//超温报警
                break;
            case 41070:
                name.setText(R.string.t1_fitting_action_alarm_smoke_ok);//烟雾探测状态恢复
                break;
            case 41071:
                name.setText(R.string.t1_fitting_action_alarm_smoke);//烟雾探测器告警
                break;
            case 41080:
                name.setText(R.string.t1_fitting_action_alarm_nature_gas_leaks_ok);//天然气泄漏恢复正常
                break;
            case 41081:
                name.setText(R.string.t1_fitting_action_alarm_nature_gas_leaks);//天然气泄漏报警
                break;
            case 41110:
                name.setText(R.string.temperature_events);
                break;
            case 41111:
                name.setText(R.string.exorbitant_temperature);
                break;
            case 41114:
                name.setText(R.string.humidity_event);
                break;
            case 41115:
                name.setText(R.string.high_humidity);
                break;
            case 41995:
                name.setText(context.getString(R.string.t1_zigbee_scan_lose));
                break;
            case 41996:
                name.setText(context.getString(R.string.t1_zigbee_scan_finish));
                break;
            case 41997:
                name.setText(context.getString(R.string.t1_zigbee_scan_ing));
                break;
            case 41998:
                name.setText(context.getString(R.string.t1_zigbee_fitting_net_out));
                break;
            case 41999:
                name.setText(context.getString(R.string.t1_zigbee_fitting_net));
                break;
            case 42000:
                name.setText(context.getString(R.string.t1_fitting_back_to_normal));
                break;
            case 42001:
                name.setText(context.getString(R.string.t1_away_alarm));
                break;
            case 42002:
                name.setText(context.getString(R.string.t1_stay_alarm));
                break;
            case 42003:
                name.setText(context.getString(R.string.player_disalarm));
                break;
            case 42004:
            case 42101:
                name.setText(context.getString(R.string.t1_SOS));
                break;
            case 42005:
                name.setText(context.getString(R.string.t1_set_alarm_fail));
                break;
            case 42201:
                name.setText(R.string.f1_event_arm);
                break;
            case 42202:
                name.setText(R.string.f1_event_low_power_projector);
                break;
            case 42203:
                name.setText(R.string.f1_event_low_power_receiver);
                break;
            case 42204:
                name.setText(R.string.f1_event_low_power_projector_ok);
                break;
            case 42205:
                name.setText(R.string.f1_event_low_power_receiver_ok);
                break;
            case 43001:
                // The same code gives a different label depending on whether the event's device
                // type equals Device.f1's value.
                if (data.getDeviceType() == Device.f1.getValue()) {
                    name.setText(context.getString(R.string.player_alarm));
                } else {
                    name.setText(context.getString(R.string.t1_away_alarm));
                }
                break;
            case 43002:
                name.setText(context.getString(R.string.t1_stay_alarm));
                break;
            case 43003:
                name.setText(context.getString(R.string.player_disalarm));
                break;
        }

        // Bit 1 of the alarm type marks the row red. Example: 0x02 shifted right by 1 is 1, so
        // red; 0x01 gives 0, so black. Both branches set a color so a recycled view does not keep
        // red.
        if (((data.getAlarmType() >> 1) & 0x01) == 1) {
            name.setTextColor(Color.RED);
        } else {
            name.setTextColor(Color.BLACK);
        }
        // The alarm time is taken as seconds; the 1000L literal makes the multiplication long
        // before it becomes milliseconds.
        Date date = new Date(data.getAlarmTime() * 1000L);
        String dataStr = format.format(date);
        if (type == Type.T1) {
            // The pattern has exactly one space, between date and time, so this puts the time on a
            // second line.
            dataStr = dataStr.replace(" ", "\n");
        } else {
            // Throws ClassCastException if time's parent is not a LinearLayout. With zero width,
            // time gets weight 2 and name gets weight 1, so the two split their weighted space 2:1
            // and both are centered.
            LinearLayout.LayoutParams pa = (LinearLayout.LayoutParams) time.getLayoutParams();
            pa.weight = 2;
            pa.leftMargin = 0;
            pa.rightMargin = 0;
            pa.width = 0;
            time.setLayoutParams(pa);

            LinearLayout.LayoutParams pa1 = (LinearLayout.LayoutParams) name.getLayoutParams();
            pa1.weight = 1;
            pa1.leftMargin = 0;
            pa1.rightMargin = 0;
            pa1.width = 0;
            name.setLayoutParams(pa1);
            time.setGravity(Gravity.CENTER);
            name.setGravity(Gravity.CENTER);
        }

        time.setText(dataStr);


        // Fires on every bind of the last position, including rebinding when the user scrolls back
        // to it, so doQueryNext may be called more than once for the same end of list.
        if (position == this.getCount() - 1) {
            listener.doQueryNext();
        }
        // Returns the holder's view, inflated or reused, as the row for this position.
        return holder.getConvertView();

    }
}
