/*
 * Turns T1Event records into rows of an alarm history list. Each row gets a localized message
 * chosen from the event type and, for fitting events, from the fitting category in the high four
 * bits of the part type. It also gets a date header, time, source name, icon and image or video
 * markers. Rows are built through CommonViewHolder with the context, datas and resourceId fields
 * of the base class. Consecutive rows with the same date show the header only on the first of
 * them, and drawing the last row asks the OnLastListener for more events.
 */
package com.peldetro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.myClass.CommonBaseAdapter;
import com.peldetro.myClass.CommonViewHolder;
import com.ralsanix.Device;
import com.ralsanix.T1Event;
import com.ralsanix.T1Fitting;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class T1AlarmEventItemAdapter extends CommonBaseAdapter<T1Event> {
    public interface OnFlagClickLister{
        void clickVideo(T1Event event);
        void clickImage(T1Event event);
    }

    /**
     * The pattern has two spaces between date and time, so splitting the formatted text on single
     * spaces gives three parts with an empty middle one.
     */
    private DateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
    /**
     * Called whenever the final row is drawn; getView calls it without a null check, so it has to
     * be supplied.
     */
    private OnLastListener listener;
    private OnFlagClickLister flagClickLister;

    /**
     * The list and the row layout go to the base class, and only the paging listener is kept here.
     */
    public T1AlarmEventItemAdapter(Context context, ArrayList<T1Event> list, OnLastListener listener) {
        super(context, list, R.layout.item_alarm_event);

        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getCount() == 0) {
            return null;
        }

        CommonViewHolder holder = CommonViewHolder.getInstance(context, convertView,
                parent, resourceId);

        TextView event = (TextView) holder.getView(R.id.event);
        TextView name = (TextView) holder.getView(R.id.name);
        TextView time = (TextView) holder.getView(R.id.time);
        TextView date = (TextView) holder.getView(R.id.date);
        ImageView flag = (ImageView) holder.getView(R.id.flag);
        ImageView flag_video = (ImageView) holder.getView(R.id.flag_video);

        T1Event e = datas.get(position);
        // Clears the text left by a recycled row. Event types with no case below, and matched
        // types whose part type hits no branch, set no text and would otherwise show the previous
        // event's message.
        event.setText(null);

        // 配件大类取自配件类型的高四位
        byte cat = (byte) ((e.getPartType() >> 4) & 0x0F);
        // The event type picks the message, with types that share text grouped under one case.
        // Some cases pass the resource id straight to setText and others resolve the string
        // through context first; both show the same text.
        switch (e.getType()) {
            //===================cat========================
            case 40042:
                event.setText(R.string.cat_open_bell);
                break;
            case 40043:
                event.setText(R.string.cat_close_bell);
                break;

            //===================zigbee==================
            case 40990:
                event.setText(context.getString(R.string.t1_zigbee_soft_reset_lose));
                break;
            case 40991:
                event.setText(context.getString(R.string.t1_zigbee_soft_reset_success));
                break;
            case 40992:
                event.setText(context.getString(R.string.t1_zigbee_reset_lose));
                break;
            case 40993:
                event.setText(context.getString(R.string.t1_zigbee_reset_success));
                break;
            case 40994:
                event.setText(context.getString(R.string.t1_zigbee_net_out));
                break;
            case 40995:
                event.setText(context.getString(R.string.t1_zigbee_net));
                break;
            case 40996:
                event.setText(context.getString(R.string.t1_zigbee_delect_fitting_lose));
                break;
            case 40997:
                event.setText(context.getString(R.string.t1_zigbee_delect_fitting_success));
                break;
            case 40998:
                event.setText(context.getString(R.string.t1_zigbee_add_fitting_lose));
                break;
            case 40999:
                event.setText(context.getString(R.string.t1_zigbee_add_fitting_success));
                break;

            case 41000:
            case 42100:
            case 42200:
            case 42400:
                event.setText(context.getString(R.string.t1_event_unknown));
                break;

            // Restore events. The wording depends on cat and, for cat 3 and cat 7, on the exact
            // part type. Any other cat, or a part type outside those listed, leaves the message
            // empty.
            case 41010:
            case 41012:
                // 配件恢复正常
                if (cat == 2) {
                    event.setText(context.getString(R.string.t1_fitting_action_statue_intrusion_ok));
                } else if (cat == 3) {
                    // Cat 3 covers part types 48 to 63, but only 49 and 50 get text here.
                    if (e.getPartType() == 49) {
                        event.setText(context.getString(R.string.t1_fitting_action_statue_door_close));
                    } else if (e.getPartType() == 50) {
                        event.setText(context.getString(R.string.t1_fitting_action_statue_window_close));
                    }
                } else if (cat == 4) {
                    event.setText(context.getString(R.string.t1_fitting_action_alarm_nature_gas_leaks_ok));
                } else if (cat == 5) {
                    event.setText(context.getString(R.string.t1_fitting_action_alarm_smoke_ok));
                } else if (cat == 6) {
                    event.setText(context.getString(R.string.t1_fitting_action_statue_ok));
                } else if (cat == 7) {
                    // Part types 113 and 114 share the generic restored text, while 115 gets the
                    // water wording.
                    if (e.getPartType() == 113) {
                        event.setText(context.getString(R.string.t1_fitting_action_statue_ok));
                    } else if (e.getPartType() == 114) {
                        event.setText(context.getString(R.string.t1_fitting_action_statue_ok));
                    } else if (e.getPartType() == 115) {
                        event.setText(context.getString(R.string.t1_fitting_action_alarm_water_ok));
                    }
                } else if (cat == 10) {
                    event.setText(context.getString(R.string.t1_fitting_action_statue_ok));
                }
                break;

            // Alarm events. For cat 2 and cat 3, bit 0 of the alarm type picks alarm wording when
            // set and plain status wording when clear. For example, alarm type 1 with part type 50
            // shows the window-open alarm, and alarm type 0 shows the window-open status.
            case 41011:
            case 41013:
            case 41015:
                // 配件报警
                if (cat == 2) {
                    event.setText(context.getString(R.string.t1_fitting_action_statue_intrusion));
                    // The status text set just above is overwritten only when bit 0 is set.
                    if ((e.getAlarmType() & 0x01) == 1) {
                        event.setText(context.getString(R.string.t1_fitting_action_alarm_intrusion));
                    }
                } else if (cat == 3) {
                    if ((e.getAlarmType() & 0x01) == 1) {
                        if (e.getPartType() == 49) {
                            event.setText(context.getString(R.string.t1_fitting_action_alarm_door_open));
                        } else if (e.getPartType() == 50) {
                            event.setText(context.getString(R.string.t1_fitting_action_alarm_window_open));
                        }
                    } else {
                        if (e.getPartType() == 49) {
                            event.setText(context.getString(R.string.t1_fitting_action_statue_door_open));
                        } else if (e.getPartType() == 50) {
                            event.setText(context.getString(R.string.t1_fitting_action_statue_window_open));
                        }
                    }
                } else if (cat == 4) {
                    // Cat 4 is split by exact part types 64 to 67 into four kinds of gas; other
                    // part types in that category leave the message empty.
                    if (e.getPartType() == 64) {
                        event.setText(context.getString(R.string.t1_fitting_action_alarm_gas_leaks));
                    } else if (e.getPartType() == 65) {
                        event.setText(context.getString(R.string.t1_fitting_action_alarm_nature_gas_leaks));
                    } else if (e.getPartType() == 66) {
                        event.setText(context.getString(R.string.t1_fitting_action_alarm_coal_gas_leaks));
                    } else if (e.getPartType() == 67) {
                        event.setText(context.getString(R.string.t1_fitting_action_alarm_lpg_gas_leaks));
                    }
                } else if (cat == 5) {
                    event.setText(context.getString(R.string.t1_fitting_action_alarm_smoke));
                } else if (cat == 6) {
                    event.setText(context.getString(R.string.t1_fitting_action_alarm_excessive));
                } else if (cat == 7) {
                    if (e.getPartType() == 113) {
                        event.setText(context.getString(R.string.t1_fitting_action_alarm_glass_breaks));
                    } else if (e.getPartType() == 114) {
                        event.setText(context.getString(R.string.t1_fitting_action_alarm_vibration));
                    } else if (e.getPartType() == 115) {
                        event.setText(context.getString(R.string.t1_fitting_action_alarm_water));
                    }
                } else if (cat == 10) {
                    event.setText(context.getString(R.string.t1_fitting_action_alarm_overheat));
                }
                break;

            case 41020:
                event.setText(context.getString(R.string.t1_fitting_tamper_restore));
                break;
            case 41021:
                event.setText(context.getString(R.string.t1_fitting_tamper));
                break;

            case 41030:
                event.setText(context.getString(R.string.t1_fitting_low_power_restore));
                break;
            case 41031:
            case 42302:
                event.setText(context.getString(R.string.t1_fitting_low_power));
                break;

            case 41040:
                event.setText(context.getString(R.string.t1_fitting_online));
                break;
            case 41041:
                event.setText(context.getString(R.string.t1_fitting_offline));
                break;

            case 41050:
                event.setText(R.string.t1_fitting_action_alarm_water_ok);
                break;
            case 41051:
                event.setText(R.string.t1_fitting_action_alarm_water);
                break;
            case 41060:
                event.setText(R.string.t1_fitting_action_alarm_overheat_ok);
                break;
            case 41061:
                event.setText(R.string.t1_fitting_action_alarm_overheat);
                break;
            case 41070:
                event.setText(R.string.t1_fitting_action_alarm_smoke_ok);
                break;
            case 41071:
                event.setText(R.string.t1_fitting_action_alarm_smoke);
                break;
            case 41080:
                event.setText(R.string.t1_fitting_action_alarm_nature_gas_leaks_ok);
                break;
            case 41081:
                event.setText(R.string.t1_fitting_action_alarm_nature_gas_leaks);
                break;

            case 41995:
                event.setText(context.getString(R.string.t1_zigbee_scan_lose));
                break;
            case 41996:
                event.setText(context.getString(R.string.t1_zigbee_scan_finish));
                break;
            case 41997:
                event.setText(context.getString(R.string.t1_zigbee_scan_ing));
                break;
            case 41998:
                event.setText(context.getString(R.string.t1_zigbee_fitting_net_out));
                break;
            case 41999:
                event.setText(context.getString(R.string.t1_zigbee_fitting_net));
                break;
            case 42000:
                event.setText(context.getString(R.string.t1_fitting_back_to_normal));
                break;
            case 42001:
                //布防
                event.setText(context.getString(R.string.t1_away_alarm));
                break;
            case 42002:
                //在家布防
                event.setText(context.getString(R.string.t1_stay_alarm));
                break;
            case 42003:
                //撤防
                event.setText(context.getString(R.string.player_disalarm));
                break;
            case 42004:
            case 42101:
                event.setText(context.getString(R.string.t1_SOS));
                break;
            case 42005:
                event.setText(context.getString(R.string.t1_set_alarm_fail));
                break;

            case 42201:
                event.setText(R.string.f1_event_arm);
                break;
            case 42202:
                event.setText(R.string.f1_event_low_power_projector);
                break;
            case 42203:
                event.setText(R.string.f1_event_low_power_receiver);
                break;
            case 42204:
                event.setText(R.string.f1_event_low_power_projector_ok);
                break;
            case 42205:
                event.setText(R.string.f1_event_low_power_receiver_ok);
                break;

            case 42301:
                event.setText(R.string.cat_power_change);
                break;
            case 42303:
                event.setText(R.string.cat_move);
                break;
            case 42304:
                event.setText(R.string.cat_event);
                break;
            case 42305:
                event.setText(R.string.cat_timeout);
                break;
            case 42307:
                event.setText(R.string.cat_wifi);
                break;

            case 42401:
                event.setText(R.string.lht201_sdk);
                break;
            case 42402:
                event.setText(R.string.cat_move);
                break;

            // Type 43001 uses player_alarm only when the device type equals Device.f1's value, and
            // the away-arm text for every other device.
            case 43001:
                if (e.getDeviceType() == Device.f1.getValue()) {
                    event.setText(context.getString(R.string.player_alarm));
                } else {
                    event.setText(context.getString(R.string.t1_away_alarm));
                }
                break;
            case 43002:
                event.setText(context.getString(R.string.t1_stay_alarm));
                break;
            case 43003:
                event.setText(context.getString(R.string.player_disalarm));
                break;
            default:
                break;
        }

        // Bit 1 of the alarm type colours the message: alarm type 2 or 3 gives red, and 0 or 1
        // gives black. Both branches set a colour so a recycled red row is reset.
        final int tm = (e.getAlarmType() >> 1) & 0x01;
        if (tm == 1) {
            event.setTextColor(Color.RED);
        } else {
            event.setTextColor(Color.BLACK);
        }

        // The alarm time is multiplied by 1000 to get the milliseconds Date expects, and the long
        // literal keeps that multiplication in long arithmetic.
        Date dt = new Date(e.getAlarmTime() * 1000L);
        // Formatting with "yyyy-MM-dd  HH:mm:ss" and splitting on one space yields the date, an
        // empty string from the double space, and the time, which is why the time is taken from
        // index 2.
        String[] stamp = format.format(dt).split(" ");
        String datestr = stamp[0];
        String timestr = stamp[2];

        // Date.getDay returns 0 for Sunday through 6 for Saturday and indexes the days string
        // array, which therefore needs seven entries in that order.
        date.setText(datestr + " " + context.getResources().getStringArray(R.array.days)[dt.getDay()]);
        date.setVisibility(View.VISIBLE);

        // Position 0 always shows its header. Later rows compare their date with the previous
        // row's date formatted the same way, and both branches set visibility so a recycled row
        // does not keep a hidden header.
        if (position > 0) {
            Date last_dt = new Date(datas.get(position - 1).getAlarmTime() * 1000L);
            String[] last_stamp = format.format(last_dt).split(" ");

            // 与上一条相同的日期不显示
            if (datestr.equalsIgnoreCase(last_stamp[0])) {
                date.setVisibility(View.GONE);
            } else {
                date.setVisibility(View.VISIBLE);
            }
        }

        StringBuffer t = new StringBuffer();
        // The source name is the event's part name when present. Otherwise it is a product name
        // derived from the part type, or, with part type 0, a fixed name chosen by device type
        // with the device name appended in parentheses when that is not empty.
        String part = e.getPartName();


        if (part == null) {
            if (e.getPartType() != 0) {
                part = T1Fitting.getProduceNameByType(context, e.getPartType());
            } else {
                switch (e.getDeviceType()) {
                    case 3:
                        part = "F1";
                        break;
                    case 1:
                        part = "T1";
                        break;
                    case 2:
                        part = context.getString(R.string.brivaro_peephole);
                        break;
                    case 4:
                        part = "LHT201";
                        break;
                    default:
                        part = context.getString(R.string.t1_fitting_position_unknown);
                        break;
                }
                if (!TextUtils.isEmpty(e.getDeviceName())) {
                    part += "(" + e.getDeviceName() + ")";
                }
            }
        }

        t.append(part);
        // A non-null location is appended in parentheses, so part name X with location Y shows as
        // X(Y).
        if(e.getPartLocation()!=null){
            t.append("("+e.getPartLocation()+")");
        }
        name.setText(t.toString());
        name.setSelected(true);
        time.setText(timestr);
        ImageView typeImage = (ImageView) holder.getView(R.id.type);
        // The icon follows cat. Cat 9 starts with the remote icon and swaps it for part types 146,
        // 147 and 149. Cat 0 and cats 11 to 15 fall through to an icon chosen by device type.
        if (cat == 1) {
            typeImage.setImageResource(R.mipmap.t1_fitting_ic_magnetic);
        } else if (cat == 2) {
            typeImage.setImageResource(R.mipmap.t1_fitting_ic_infrared);
        } else if (cat == 3) {
            typeImage.setImageResource(R.mipmap.t1_fitting_ic_magnetic);
        } else if (cat == 4) {
            typeImage.setImageResource(R.mipmap.t1_fitting_ic_gas);
        } else if (cat == 5) {
            typeImage.setImageResource(R.mipmap.t1_fitting_ic_smoke);
        } else if (cat == 6) {
            typeImage.setImageResource(R.mipmap.t1_fitting_ic_gas);
        } else if (cat == 7) {
            typeImage.setImageResource(R.mipmap.t1_fitting_ic_water);
        } else if (cat == 8) {
            typeImage.setImageResource(R.mipmap.t1_fitting_ic_gas);
        } else if(cat==9){
            typeImage.setImageResource(R.mipmap.t1_fitting_ic_remote);
            if (e.getPartType() == 146) {
                typeImage.setImageResource(R.mipmap.t1_fitting_ic_emergency);
            }else if(e.getPartType()==147){
                typeImage.setImageResource(R.mipmap.t1_fitting_ic_remote_control);
            }else if(e.getPartType()==149){
                typeImage.setImageResource(R.mipmap.t1_fitting_ic_siren);
            }
        } else if(cat==10){
            typeImage.setImageResource(R.mipmap.t1_fitting_ic_water);
        }else {
            switch (e.getDeviceType()) {
                case 3:
                    typeImage.setImageResource(R.mipmap.f1_ic);
                    break;
                case 1:
                    typeImage.setImageResource(R.mipmap.t1_ic);
                    break;
                case 2:
                    typeImage.setImageResource(R.mipmap.cat_ic);
                    break;
                case 4:
                    typeImage.setImageResource(R.mipmap.lht201_ic);
                    break;
                default:
                    typeImage.setImageResource(R.mipmap.t1_ic);
                    break;
            }
        }
        // Both markers are shown or hidden on every call so a recycled row never keeps the
        // previous event's markers. The isHasView and isHasViewVideo flags then choose between the
        // checked and plain artwork.
        flag.setVisibility(e.isHasImage() ? View.VISIBLE : View.GONE);
        flag_video.setVisibility(e.isHasVideo() ? View.VISIBLE : View.GONE);


        if (e.isHasImage()) {
            flag.setImageResource(e.isHasView() ? R.mipmap.message_pic_checked : R.mipmap.message_pic);
        }

        if (e.isHasVideo()) {
            flag_video.setImageResource(e.isHasViewVideo() ? R.mipmap.message_video_check : R.mipmap.message_video);
        }

        // Reaching the last position requests more events, and this fires again each time that row
        // is redrawn.
        if (position == getCount() - 1) {
            // 拉到底部后回调
            listener.doQueryNext();
        }


        // Returns the holder's root view, which the list hands back later as convertView.
        return holder.getConvertView();
    }


}
