/*
 * Shows a list of string options with a check mark, keeping the choice in a boolean array shared
 * with the caller, who reads it back after the user taps. A tap flips one entry in multi-select
 * mode. In single-select mode it sets that entry, clears all the others and then redraws the whole
 * list.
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

import java.util.List;

public class SelectAdapter extends CommonBaseAdapter<String> {
    /**
     * Indexed like the labels, so it must be at least as long as data[0] or getView overruns it.
     */
    private boolean[] select;
    private boolean singleSelect;
    private List<Integer> picRes;

    /**
     * data[0] holds the labels. An optional non-null data[1] holds drawable resource ids, each
     * shown beside the label at the same index.
     */
    public SelectAdapter(Context context, boolean singleSelect, boolean[] select, List... data) {
        super(context, data[0], R.layout.item_select);
        this.singleSelect = singleSelect;
        this.select = select;
        if (data.length > 1 && data[1] != null) {
            picRes = data[1];
        }
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder = CommonViewHolder.getInstance(context, convertView, parent, resourceId);
        final ImageView pic = (ImageView) holder.getView(R.id.pic);
        TextView name = (TextView) holder.getView(R.id.name);
        final ImageView check = (ImageView) holder.getView(R.id.check);
        name.setText(datas.get(position));
        check.setVisibility(select[position] ? View.VISIBLE : View.INVISIBLE);
        pic.setVisibility(View.GONE);
        if (picRes != null) {
            pic.setImageResource(picRes.get(position));
            pic.setVisibility(View.VISIBLE);
        }
        holder.getView(R.id.all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singleSelect) {
                    select[position] = true;
                    // Example: with select [false, true, false], tapping row 2 gives [false,
                    // false, true], and notifyDataSetChanged then hides the check on row 1.
                    changeOtherSelect(position);
                } else {
                    // Multi-select flips only this flag, and the check below is updated in place
                    // without redrawing the list.
                    select[position] = !select[position];
                }
                check.setVisibility(select[position] ? View.VISIBLE : View.INVISIBLE);
            }
        });
        return holder.getConvertView();
    }

    private void changeOtherSelect(int position) {
        for (int i = 0; i < select.length; i++) {
            if (i != position) {
                select[i] = false;
            }
        }
        notifyDataSetChanged();
    }

}
