/*
 * Shows devices offered for sharing, each with a type icon, its name, and a check mark visible
 * only while its SingleDevice reports isSelect. Selection lives in the device objects and is read
 * only when getView runs, so the check marks change only after a redraw such as upData. Rows reuse
 * views through a tagged InfoHolder.
 */
package com.peldetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.data.SingleDevice;

import java.util.List;

public class SharingDeviceListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference; upData replaces it, and getCount, getItem and getView all read it
     * directly.
     */
    private List<SingleDevice> mDeviceList;

    public SharingDeviceListAdapter(Context mContext,
                                    List<SingleDevice> deviceList) {
        this.mDeviceList = deviceList;
        this.mContext = mContext;
    }

    /**
     * Passing the same list back after changing a device's selection is enough to refresh its
     * check mark.
     */
    public void upData(List<SingleDevice> mDeviceList) {
        this.mDeviceList = mDeviceList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDeviceList.size();
    }

    @Override
    public SingleDevice getItem(int position) {
        return mDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh holder is built on every call, but it is replaced by the tagged holder whenever
        // a view is reused.
        InfoHolder holder = new InfoHolder();
        if (convertView == null) {
            // Inflated with a null parent, as in the other sharing adapters.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.my_sharing_adddevice_item, null);
            holder.iv = (ImageView) convertView
                    .findViewById(R.id.mySharingAddDeviceItem_iv);
            holder.ivCheck = (ImageView) convertView
                    .findViewById(R.id.myShareAddDeviceItem_select);
            holder.tv = (TextView) convertView
                    .findViewById(R.id.mySharingAddDeviceItem_tv);
            convertView.setTag(holder);
        } else {
            holder = (InfoHolder) convertView.getTag();
        }
        // Uses the same three type bands as the received-shares list (1 to 4, 1001 to 1002, 1101
        // to 1104) but with different icons for types 2, 1101, 1102 and 1103. Unmatched types
        // leave the reused view's previous icon.
        int type = mDeviceList.get(position).getType();

        switch (type) {
            case 1:
                holder.iv.setImageResource(R.mipmap.t1_ico);
                break;
            case 2:
                holder.iv.setImageResource(R.mipmap.device_peephole_brivaro_itemlogo);
                break;
            case 3:
                holder.iv.setImageResource(R.mipmap.f1_ico);
                break;
            case 4:
                holder.iv.setImageResource(R.mipmap.lht201_ico);
                break;
            default:

                switch (type) {
                    case 1001:
                        holder.iv.setImageResource(R.mipmap.interconnected_c6);
                        break;
                    case 1002:
                        holder.iv.setImageResource(R.mipmap.interconnected_c2c);
                        break;
                    default:

                        switch (type) {
                            case 1101:
                                holder.iv.setImageResource(R.mipmap.foscam_fc1608v2_itemlogo);
                                break;
                            case 1102:
                                holder.iv.setImageResource(R.mipmap.foscam_fc1608v2_itemlogo);
                                break;
                            case 1103:
                                holder.iv.setImageResource(R.mipmap.device_foscam_ptz_icon);
                                break;
                            case 1104:
                                holder.iv.setImageResource(R.mipmap.device_foscam_ptz_2607_icon);
                                break;
                        }
                        break;
                }
                break;

        }

        // GONE rather than INVISIBLE, so an unselected row also drops the check mark's space.
        if (mDeviceList.get(position).isSelect()) {
            holder.ivCheck.setVisibility(View.VISIBLE);
        } else {
            holder.ivCheck.setVisibility(View.GONE);
        }
        holder.tv.setText(mDeviceList.get(position).getName());
        return convertView;
    }

    private class InfoHolder {
        private ImageView iv;
        private ImageView ivCheck;
        private TextView tv;

    }

}
