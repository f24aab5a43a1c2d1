/*
 * Lists shares offered to the user and also acts as the HTTP callback for the accept request. Each
 * row shows a type icon, the share name, a formatted date, a "from" line naming the owner, and a
 * state label. Only the pending state 1 is tappable: a tap stores the row in currentPosition and
 * hands the share to ShareMeListener.goToDeal. When a request answers, onSuccess refreshes through
 * the listener after an AcceptShareMe event. onError shows the error and, for codes 4007 and 4008,
 * passes the share at currentPosition to showOpenEZ or showBind, so the tap must come before the
 * request it reports on.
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
import com.peldetro.data.EnumEvent;
import com.peldetro.data.ShareMeInfo;
import com.peldetro.helper.DateHelper;
import com.peldetro.helper.ErrorHelper;
import com.peldetro.helper.Lg;
import com.peldetro.http.HttpUtil;
import com.ralsanix.Tt;

import java.util.List;

/**
 * Implementing OnHttpCallback lets the same instance that saw the tap receive the request result,
 * with access to both the list and the listener.
 */
public class ShareMeAdapter extends BaseAdapter implements HttpUtil.OnHttpCallback {

    /**
     * The runtime simple class name, passed as the first argument of the Lg calls below.
     */
    private String TAG = getClass().getSimpleName();

    private List<ShareMeInfo> shareInfos;

    private Context context;

    /**
     * Receives both row taps and request outcomes through goToDeal, refresh, showOpenEZ and
     * showBind.
     */
    private ShareMeListener listener;
    /**
     * Row that error codes 4007 and 4008 refer to; set when a pending share is tapped.
     */
    private int currentPosition = 0;
    /**
     * Cleared at the start of both HTTP callbacks.
     */
    private boolean sending = false;

    public ShareMeAdapter(Context mContext, List<ShareMeInfo> shareInfos,ShareMeListener listener) {
        this.shareInfos = shareInfos;
        this.context = mContext;
        this.listener = listener;
    }

    /**
     * Keeps the given list reference rather than copying it, then redraws, so later changes the
     * caller makes to that list show up on the next redraw.
     */
    public void update(List<ShareMeInfo> shareInfos) {
        this.shareInfos = shareInfos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shareInfos.size();
    }

    @Override
    public ShareMeInfo getItem(int position) {
        if (shareInfos != null) {
            return shareInfos.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        InfoHolder holder = new InfoHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.share_me_item, null);
            holder.iv = (ImageView) convertView
                    .findViewById(R.id.shareMe_Item_ivIco);
            holder.tvFrom = (TextView) convertView
                    .findViewById(R.id.shareMe_Item_fromText);
            holder.tvName = (TextView) convertView
                    .findViewById(R.id.shareMe_Item_shareNameText);
            holder.tvDate = (TextView) convertView
                    .findViewById(R.id.shareMe_Item_dateText);
            holder.tvState = (TextView) convertView
                    .findViewById(R.id.shareMe_Item_stateText);
            convertView.setTag(holder);
        } else {
            holder = (InfoHolder) convertView.getTag();
        }
        // Types map to icons in three bands: 1 to 4, 1001 to 1002, and 1101 to 1104, with 1101 and
        // 1102 sharing one icon. Any other type sets no image, so the row keeps the icon of
        // whatever item last used the view.
        int type = shareInfos.get(position).getType();

        switch (type) {
            case 1:
                holder.iv.setImageResource(R.mipmap.t1_ico);
                break;
            case 2:
                holder.iv.setImageResource(R.mipmap.interconnected_cat);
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
                                holder.iv.setImageResource(R.mipmap.interconnected_foscam1608pv2);
                                break;
                            case 1102:
                                holder.iv.setImageResource(R.mipmap.interconnected_foscam1608pv2);
                                break;
                            case 1103:
                                holder.iv.setImageResource(R.mipmap.interconnected_foscam2403);
                                break;
                            case 1104:
                                holder.iv.setImageResource(R.mipmap.device_foscam_ptz_2607_icon);
                                break;
                        }
                        break;
                }
                break;

        }

        // The state-1 styling and click listener are cleared first because a recycled view may
        // have shown a pending share and would otherwise stay tappable.
        holder.tvState.setBackgroundResource(0);
        holder.tvState.setTextColor(context.getResources().getColor(android.R.color.black));
        holder.tvState.setOnClickListener(null);
        // States 2 and 3 are shown greyed and inert. A state outside 1 to 3 sets no text, so a
        // reused view keeps its previous label text.
        switch (shareInfos.get(position).getState()) {
            case 1:
                holder.tvState.setTextColor(context.getResources().getColor(R.color.main_color));
                holder.tvState.setText(context.getString(R.string.to_deal));
                holder.tvState.setBackgroundResource(R.drawable.btn_ok_main);
                holder.tvState.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Recorded before the listener call so that a later onError can map code
                        // 4007 or 4008 back to this row.
                        currentPosition = position;
                        listener.goToDeal(shareInfos.get(position),position);
                    }
                });
                break;
            case 2:
                holder.tvState.setTextColor(context.getResources().getColor(R.color.main_disable));
                holder.tvState.setBackgroundResource(R.drawable.btn_ok);
                holder.tvState.setText(context.getString(R.string.Al_Accept));
                break;
            case 3:
                holder.tvState.setTextColor(context.getResources().getColor(R.color.main_disable));
                holder.tvState.setBackgroundResource(R.drawable.btn_ok);
                holder.tvState.setText(context.getString(R.string.Al_Refuse));
                break;
        }


        holder.tvName.setText(shareInfos.get(position).getName());
        // getAddOn is parsed as a long before DateHelper formats it, so a non-numeric value throws
        // NumberFormatException here.
        String date = DateHelper.transDate(Long.valueOf(shareInfos.get(position).getAddOn()));
        holder.tvDate.setText(date);
        String owner = shareInfos.get(position).getOwner();
        // The From string is a format pattern into which the owner is inserted.
        String from = String.format(context.getString(R.string.From), owner);
        holder.tvFrom.setText(from);
        return convertView;
    }

    private class InfoHolder {
        private ImageView iv;
        private TextView tvName;
        private TextView tvFrom;
        private TextView tvDate;
        private TextView tvState;

    }
    public interface ShareMeListener{
        public void refresh();
        public void goToDeal(ShareMeInfo shareInfo,int position);
        public void showOpenEZ(ShareMeInfo shareInfo);
        public void showBind(ShareMeInfo shareInfo);
    }

    @Override
    public void onSuccess(int code, String result, int event) {
        sending = false;
        // The int event is mapped back to an EnumEvent; only AcceptShareMe produces a visible
        // result here, and other events are ignored.
        EnumEvent enumEvent = EnumEvent.intMapValue(event);
        Lg.i(TAG, "onSuccess event :" + enumEvent);
        Lg.i(TAG, " result :" + result);
        switch (enumEvent) {
            case AcceptShareMe:
                Tt.show(context, context.getString(R.string.t1_operation_success));
                // refresh lets the host reload the list once the accept has succeeded.
                listener.refresh();
                break;
        }
    }

    @Override
    public void onError(int code, String result, int event) {
        sending = false;
        EnumEvent enumEvent = EnumEvent.intMapValue(event);
        Lg.e(TAG, "onError event :" + enumEvent);
        Lg.e(TAG, " result :" + result);
        Lg.e(TAG, " code :" + code);
        // The error is always shown first; the code checks below only add a follow-up call.
        ErrorHelper.getE(context).showError(code, result,event);
        // currentPosition can outlast a shorter list swapped in by update(), so it is checked
        // against the current size before indexing.
        if(code == 4007 && currentPosition < shareInfos.size()) {
            listener.showOpenEZ(shareInfos.get(currentPosition));
        }else if(code == 4008 && currentPosition < shareInfos.size()){
            listener.showBind(shareInfos.get(currentPosition));
        }
    }
}
