/*
 * Renders each linkage rule as a row with a trigger on the left, a response on the right and an
 * on/off switch. The adapter only reads Interconnected data. Switch changes and taps on the row's
 * select view are passed with the row position to the Iinterconnected callback, which handles
 * enabling a rule and opening its settings.
 */
package com.peldetro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldetro.R;
import com.peldetro.control.InterconnectedManage;
import com.peldetro.data.SingleDevice;
import com.peldetro.myClass.CommonBaseAdapter;
import com.peldetro.myClass.CommonViewHolder;
import com.ralsanix.Interconnected;
import com.ralsanix.SwitchView;
import com.ralsanix.T1Fitting;

import java.util.List;

public class InterconnectedAdapter extends CommonBaseAdapter<Interconnected>{

	private Iinterconnected iinterconnected;
	public InterconnectedAdapter(Context context, List<Interconnected> datas,Iinterconnected iinterconnected) {
		super(context, datas, R.layout.item_interconnected);
		this.iinterconnected=iinterconnected;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CommonViewHolder holder=CommonViewHolder.getInstance(context, convertView, parent, resourceId);
		TextView nameView=(TextView) holder.getView(R.id.name);
		final SwitchView enableButton=(SwitchView) holder.getView(R.id.button);
		
		ImageView left_img=(ImageView) holder.getView(R.id.left_img);
		TextView left_name=(TextView) holder.getView(R.id.left_name);
		TextView left_action=(TextView) holder.getView(R.id.left_action);
		
		ImageView right_img=(ImageView) holder.getView(R.id.right_img);
		TextView right_name=(TextView) holder.getView(R.id.right_name);
		TextView right_action=(TextView) holder.getView(R.id.right_action);
		Interconnected interconnected=datas.get(position);
		nameView.setText(interconnected.getName());
		enableButton.setOpened(interconnected.isLinkEnable());
		enableButton.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			
			@Override
			public void toggleToOn(SwitchView view) {
				iinterconnected.enable(true, position);
				// After the callback has been told, the switch is moved to the new state here, so
				// the switch itself shows the change.
				view.toggleSwitch(true);
			}
			
			@Override
			public void toggleToOff(SwitchView view) {
				iinterconnected.enable(false, position);
				view.toggleSwitch(false);
			}
		});
		//加载左边
		int resId=T1Fitting.getFittingImageRes(interconnected.getTriggerPartType());
		// A non-zero resource means the trigger part type has its own fitting icon. Otherwise the
		// picture comes from trigger device types 1 to 4, and any other type sets no image.
		if(resId!=0)
		{
			
			left_img.setImageResource(resId);
			
		}else
		{
			switch (interconnected.getTriggerDeviceType()) {
			case 1:
				left_img.setImageResource(R.mipmap.interconnected_t1);
				break;
			case 2:
				left_img.setImageResource(R.mipmap.interconnected_cat);
				break;
			case 3:
				left_img.setImageResource(R.mipmap.interconnected_f1);
				break;
			case 4:
				left_img.setImageResource(R.mipmap.interconnected_lht201);
				break;
			default:
				break;
			}
		}
		
		left_action.setText(InterconnectedManage.getFittingConditionString(context, interconnected.getTriggerPartType(), interconnected.getTrigger()));
		// Picks the name in this order: the trigger part name if it is non-empty; otherwise the
		// fitting product name when a fitting icon was found; otherwise the trigger device name;
		// and if that is empty too, the name of a SingleDevice given the trigger device type.
		String name=interconnected.getTriggerDeviceName();
		if(!TextUtils.isEmpty(interconnected.getTriggerPartName()))
			name=interconnected.getTriggerPartName();
		else
		{
			if(resId!=0)
				name=T1Fitting.getProduceNameByType(context, interconnected.getTriggerPartType());
			else 
				if(TextUtils.isEmpty(name))
				{
					SingleDevice device=new SingleDevice();
					device.setType(interconnected.getTriggerDeviceType());
					name=device.getName();
				}				
		}
		left_name.setText(name);
		//加载右边
		name=interconnected.getResponseDeviceName();
		// An empty response device name falls back to the name that SingleDevice gives for the
		// response device type.
		if(TextUtils.isEmpty(name))
		{
			SingleDevice device=new SingleDevice();
			device.setType(interconnected.getResponseDeviceType());
			name=device.getName();
		}
		right_name.setText(name);
		int type=interconnected.getResponseDeviceType();
		switch (type) {
		case 4:
			right_img.setImageResource(R.mipmap.interconnected_lht201);
			break;
		case 2:
			right_img.setImageResource(R.mipmap.interconnected_cat);
			break;
		case 1001:
			right_img.setImageResource(R.mipmap.interconnected_c6);
			break;
		case 1002:
			right_img.setImageResource(R.mipmap.interconnected_c2c);
			break;
		case 1101:
		// Types 1101 and 1102 share one picture, and unlisted types set no image.
		case 1102:
			right_img.setImageResource(R.mipmap.interconnected_foscam1608pv2);
			break;
		case 1103:
			right_img.setImageResource(R.mipmap.interconnected_foscam2403);
			break;
		case 1104:
			right_img.setImageResource(R.mipmap.interconnected_foscam2607);
			break;

		default:
			break;
		}
		name=InterconnectedManage.getResponseActionString(context, null, interconnected.getResponse());
		right_action.setText(name);
		
		holder.getView(R.id.select).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				iinterconnected.jumpToSet(position);
			}
		});
		return holder.getConvertView();
	}
	/**
	 * Implemented by the owner of the list. Both methods receive the row position, so the owner
	 * indexes its own copy of the data.
	 */
	public interface Iinterconnected
	{
		public void jumpToSet(int position);
		public void enable(boolean enable,int position);
	}
}
