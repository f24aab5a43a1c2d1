/*
 * Lists fittings found by automatic matching, each row showing the fitting's name and bar code.
 * While a fitting's state is 0, the row shows a checkbox bound to its offNet flag; once the state
 * is set, a result label replaces it. State 1 reads as success, and any other nonzero state as a
 * failure the user can tap to see the fitting's description.
 */
package com.peldetro.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.myClass.CommonBaseAdapter;
import com.peldetro.myClass.CommonViewHolder;
import com.peldetro.widget.SysApp;
import com.ralsanix.OnClickNoDoubleListener;
import com.ralsanix.T1Fitting;
import com.ralsanix.Tt;

import java.util.List;

public class T1FittingAutoMatchItemAdapter extends
		CommonBaseAdapter<T1Fitting> {

	public T1FittingAutoMatchItemAdapter(Context context, List<T1Fitting> list) {
		super(context, list, R.layout.item_fitting_auto_match);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (getCount() == 0) {
			return null;
		}

		CommonViewHolder holder = CommonViewHolder.getInstance(context,
				convertView, parent, resourceId);

		final T1Fitting item = datas.get(position);

		TextView name = (TextView) holder.getView(R.id.name);
		TextView mac = (TextView) holder.getView(R.id.mac);
		CheckBox cb = (CheckBox) holder.getView(R.id.check);
		TextView result = (TextView) holder.getView(R.id.result);

		name.setText(item.getName(context));
		mac.setText(item.getBarCode());

		// The old listener is cleared and the check state is set before the new listener is attached.
		cb.setOnCheckedChangeListener(null);
		// Without clearing first, setChecked on a recycled row would fire the listener bound to
		// the fitting that row last showed and overwrite that fitting's offNet flag.
		cb.setChecked(item.isOffNet());
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Writes back into the list item, so the choice survives scrolling and can be read
				// from the list afterwards.
				datas.get(position).setOffNet(isChecked);
			}
		});

		// Defaults are restored before the state check because a recycled row may arrive with the
		// label showing and the checkbox hidden.
		result.setVisibility(View.GONE);
		cb.setVisibility(View.VISIBLE);
		if (item.getState() != 0) {
			result.setVisibility(View.VISIBLE);
			cb.setVisibility(View.GONE);

			if(item.getState()==1){
				result.setText(R.string.add_success_text);
				result.setTextColor(context.getResources().getColor(android.R.color.black));
                // setFlags replaces the whole flag set, so this also drops an underline left on
                // the label by a failure row.
                result.getPaint().setFlags(Paint.FILTER_BITMAP_FLAG);
                result.setOnClickListener(null);
			}else{
				result.setText(R.string.add_fail_text);
				result.setTextColor(context.getResources().getColor(R.color.main_color));
                result.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                // Only failed rows are clickable; success rows clear the listener above so a
                // recycled row does not keep it.
                result.setOnClickListener(new OnClickNoDoubleListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        // 点击后弹出失败原因
                        Tt.show(SysApp.context, item.getDescription());
                    }
                });
			}
		}
		return holder.getConvertView();
	}
}
